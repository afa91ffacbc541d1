/*
 * Builds a WelfareOrder from one JSON object, reusing GoodsParser for the embedded welfare and a
 * fresh UserSession for the embedded user.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WelfareOrderParser {

    public static WelfareOrder parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        WelfareOrder welfareOrder = new WelfareOrder();
        // The id comes from the key idd.
        welfareOrder.setId(JsonOpt.optInt(jsonObject, "idd"));
        welfareOrder.setKind(JsonOpt.optInt(jsonObject, "kind"));
        welfareOrder.setStatus(JsonOpt.optInt(jsonObject, "status"));
        welfareOrder.setWelfareId(JsonOpt.optInt(jsonObject, "welfareId"));
        // Both nested objects are parsed only when present and not JSON null. A non-object value
        // throws JSONException out of parse.
        if (!jsonObject.isNull("welfare")) {
            welfareOrder.setWelfare(GoodsParser.parse(jsonObject.getJSONObject("welfare")));
        }
        welfareOrder.setUserId(JsonOpt.optInt(jsonObject, "userId"));
        if (!jsonObject.isNull("user")) {
            welfareOrder.setUser(new UserSession().parseUser(jsonObject.getJSONObject("user")));
        }
        // The remaining fields are plain strings read through JsonOpt.
        welfareOrder.setConsumeCode(JsonOpt.optString(jsonObject, "consumeCode"));
        welfareOrder.setConsumeTime(JsonOpt.optString(jsonObject, "consumeTime"));
        welfareOrder.setEvaluateTime(JsonOpt.optString(jsonObject, "evaluateTime"));
        welfareOrder.setAddTime(JsonOpt.optString(jsonObject, "addTime"));
        return welfareOrder;
    }
}
