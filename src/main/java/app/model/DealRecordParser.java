/*
 * Writes "idd", "dealId" and "addTime" into the given record and returns that same record, so
 * callers can cast it back to the subtype they passed in.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DealRecordParser {

    public static DealRecord parseDealRecord(JSONObject jobj, final DealRecord deal) throws JSONException {
        if (jobj == null) {
            return null;
        }

        deal.setRecordId(JsonOpt.optInt(jobj, "idd"));
        deal.setDealId(JsonOpt.optInt(jobj, "dealId"));
        deal.setAddTime(JsonOpt.optString(jobj, "addTime"));

        return deal;
    }
}
