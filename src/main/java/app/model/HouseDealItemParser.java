/*
 * Fills a new HouseDealItem with the shared Deal fields through DealParser, then reads "kind",
 * "title", "price" and "houseArea". The cast holds because parseDeal returns the instance it was
 * given.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseDealItemParser {

    public static HouseDealItem parseHouseDealItem(JSONObject jobj) throws JSONException {
        if (jobj == null) {
            return null;
        }

        HouseDealItem deal = (HouseDealItem) DealParser.parseDeal(jobj, new HouseDealItem());

        deal.setKind(JsonOpt.optInt(jobj, "kind"));
        deal.setTitle(JsonOpt.optString(jobj, "title"));
        deal.setPrice(JsonOpt.optString(jobj, "price"));
        deal.setHouseArea(JsonOpt.optInt(jobj, "houseArea"));

        return deal;
    }

}
