/*
 * Builds a WelfareEvaluate from one JSON object. Scalars go through JsonOpt, and the nested user,
 * when present and not JSON null, goes through a fresh UserSession.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WelfareEvaluateParser {

    public static WelfareEvaluate parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        WelfareEvaluate evaluate = new WelfareEvaluate();
        // The id comes from the key idd.
        evaluate.setId(JsonOpt.optInt(jsonObject, "idd"));
        evaluate.setWelfareEvaluateId(JsonOpt.optInt(jsonObject, "welfareEvaluateId"));
        evaluate.setUserId(JsonOpt.optInt(jsonObject, "userId"));
        if (!jsonObject.isNull("user")) {
            evaluate.setUser(new UserSession().parseUser(jsonObject.getJSONObject("user")));
        }
        evaluate.setContent(JsonOpt.optString(jsonObject, "content"));
        evaluate.setAddTime(JsonOpt.optString(jsonObject, "addTime"));

        return evaluate;
    }
}
