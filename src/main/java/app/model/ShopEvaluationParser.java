/*
 * Turns one JSON object into a ShopEvaluation, taking the id from key idd and the other scalar
 * fields via JsonOpt; null input yields null.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopEvaluationParser {
    public static ShopEvaluation parse(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        ShopEvaluation model = new ShopEvaluation();
        model.setEvaluationId(JsonOpt.optInt(json, "idd"));
        model.setShopEvaluateId(JsonOpt.optInt(json, "shopEvaluateId"));
        model.setUserId(JsonOpt.optInt(json, "userId"));
        // The nested user is parsed with a new UserSession only when the key is present and not
        // JSON null, leaving user null otherwise.
        if (!json.isNull("user")) {
            UserSession us = new UserSession();
            model.setUser(us.parseUser(json.getJSONObject("user")));
        }
        model.setContent(JsonOpt.optString(json, "content"));
        model.setAddTime(JsonOpt.optString(json, "addTime"));
        return model;
    }
}
