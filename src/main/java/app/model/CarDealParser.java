/*
 * Builds a CarDeal by reading the record fields through DealRecordParser and then the nested
 * "dealItem" through CarDealItemParser.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CarDealParser {

    public static CarDeal parseCarDeal(JSONObject jobj) throws JSONException {
        if (jobj == null) {
            return null;
        }

        CarDeal deal = (CarDeal) DealRecordParser.parseDealRecord(jobj, new CarDeal());

        if (!jobj.isNull("dealItem")) {
            deal.setItem(CarDealItemParser.parseCarDealItem(jobj.getJSONObject("dealItem")));
        }

        // Marks every item reached through a record as favorited 1, replacing the "favorited"
        // value read from its JSON.
        if (deal.getItem() != null) {
            deal.getItem().setFavorited(1);
        }

        return deal;
    }
}
