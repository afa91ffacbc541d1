/*
 * Turns a car deal item JSON object into a CarDealItem. It first fills the shared Deal fields
 * through DealParser, then reads each car-specific key through JsonOpt.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CarDealItemParser {

    public static CarDealItem parseCarDealItem(JSONObject jobj) throws JSONException {
        if (jobj == null) {
            return null;
        }

        // The cast holds because parseDeal fills and returns the same new CarDealItem it is given,
        // and jobj is already known to be non-null here.
        CarDealItem item = (CarDealItem) DealParser.parseDeal(jobj, new CarDealItem());

        item.setKind(JsonOpt.optInt(jobj, "kind"));
        item.setSeatNum(JsonOpt.optInt(jobj, "seatNum"));
        item.setRemainingSeatNum(JsonOpt.optInt(jobj, "remainingSeatNum"));
        item.setPrice(JsonOpt.optInt(jobj, "price"));
        item.setCarModel(JsonOpt.optString(jobj, "carModel"));
        item.setStartTimeMessage(JsonOpt.optString(jobj, "startTimeMessage"));
        item.setStartPlace(JsonOpt.optString(jobj, "startPlace"));
        item.setStartLatitude(JsonOpt.optDouble(jobj, "startLatitude"));
        item.setStartLongitude(JsonOpt.optDouble(jobj, "startLongitude"));
        item.setEndPlace(JsonOpt.optString(jobj, "endPlace"));
        item.setEndLatitude(JsonOpt.optDouble(jobj, "endLatitude"));
        item.setEndLongitude(JsonOpt.optDouble(jobj, "endLongitude"));
        item.setStartTime(JsonOpt.optString(jobj, "startTime"));

        return item;
    }
}
