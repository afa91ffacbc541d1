/*
 * Builds a HouseDeal from record JSON and parses a non-null "dealItem" with HouseDealItemParser.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseDealParser {

    public static HouseDeal parseHouseDeal(JSONObject jobj) throws JSONException {
        if (jobj == null) {
            return null;
        }

        HouseDeal deal = (HouseDeal) DealRecordParser.parseDealRecord(jobj, new HouseDeal());

        if (!jobj.isNull("dealItem")) {
            deal.setItem(HouseDealItemParser.parseHouseDealItem(jobj.getJSONObject("dealItem")));
        }

        // A present item is always marked favorited 1, overriding the value read from JSON.
        if (deal.getItem() != null) {
            deal.getItem().setFavorited(1);
        }

        return deal;
    }
}
