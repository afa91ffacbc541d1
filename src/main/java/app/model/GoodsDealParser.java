/*
 * Builds a GoodsDeal from record JSON, parsing a non-null "dealItem" with JobInfoParser.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDealParser {

    public static GoodsDeal parseGoodsDeal(JSONObject jobj) throws JSONException {
        if (jobj == null) {
            return null;
        }

        GoodsDeal deal = (GoodsDeal) DealRecordParser.parseDealRecord(jobj, new GoodsDeal());

        if (!jobj.isNull("dealItem")) {
            deal.setItem(JobInfoParser.parseJobInfo(jobj.getJSONObject("dealItem")));
        }

        // When present, the nested item is marked favorited 1 whatever its JSON said.
        if (deal.getItem() != null) {
            deal.getItem().setFavorited(1);
        }

        return deal;
    }
}
