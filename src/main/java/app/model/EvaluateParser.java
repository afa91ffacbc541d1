/*
 * Builds a ShopEvaluation2 from one JSON object. Scalar fields are read through JsonOpt, the
 * nested user goes to a fresh UserSession, and the semicolon-joined image string is split into an
 * array.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateParser {

    public static ShopEvaluation2 parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        ShopEvaluation2 evaluate = new ShopEvaluation2();
        // The record id comes from the key idd, not id.
        evaluate.setId(JsonOpt.optInt(jsonObject, "idd"));
        evaluate.setKind(JsonOpt.optInt(jsonObject, "kind"));
        evaluate.setWelfareId(JsonOpt.optInt(jsonObject, "welfareId"));
        evaluate.setUserId(JsonOpt.optInt(jsonObject, "userId"));
        if (!jsonObject.isNull("user")) {
            evaluate.setUser(new UserSession().parseUser(jsonObject.getJSONObject("user")));
        }
        // The score is read from the key level.
        evaluate.setScore(JsonOpt.optInt(jsonObject, "level"));
        evaluate.setContent(JsonOpt.optString(jsonObject, "content"));
        evaluate.setReplyCount(JsonOpt.optInt(jsonObject, "replyCount"));
        evaluate.setCount(JsonOpt.optInt(jsonObject, "imageCount"));
        String images = JsonOpt.optString(jsonObject, "images");
        if (images != null && images.length() > 0) {
            // For example, "a;b" becomes two entries; trailing empty pieces are dropped by split.
            // An empty or absent string leaves images null.
            evaluate.setImages(images.split(";"));
        }
        evaluate.setAddTime(JsonOpt.optString(jsonObject, "addTime"));
        return evaluate;
    }
}
