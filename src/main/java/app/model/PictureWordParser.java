/*
 * Maps one JSON object to a PictureWord, taking the id from key idd and content, image and
 * heightWidthRatio through JsonOpt; null input gives null.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureWordParser {
    public static PictureWord parse(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        PictureWord model = new PictureWord();
        model.setWordId(JsonOpt.optInt(json, "idd"));
        model.setContent(JsonOpt.optString(json, "content"));
        model.setImage(JsonOpt.optString(json, "image"));
        model.setHeightWidthRatio(JsonOpt.optDouble(json, "heightWidthRatio"));
        return model;
    }
}
