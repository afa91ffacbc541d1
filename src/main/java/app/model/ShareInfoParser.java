/*
 * Copies title, content, url and imageUrl from a JSON object into a new ShareInfo using JsonOpt;
 * null input returns null instead of an object.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfoParser {
    public static ShareInfo parse(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        ShareInfo model = new ShareInfo();
        model.setTitle(JsonOpt.optString(json, "title"));
        model.setContent(JsonOpt.optString(json, "content"));
        model.setUrl(JsonOpt.optString(json, "url"));
        model.setImageUrl(JsonOpt.optString(json, "imageUrl"));
        return model;
    }
}
