/*
 * Builds a ScoreRecord from a JSON object, reading the id from key idd and score, title and
 * addTime via JsonOpt; a null object yields null.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreRecordParser {
    public static ScoreRecord parse(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        ScoreRecord model = new ScoreRecord();
        model.setRecordId(JsonOpt.optInt(json, "idd"));
        model.setScore(JsonOpt.optInt(json, "score"));
        model.setTitle(JsonOpt.optString(json, "title"));
        model.setAddTime(JsonOpt.optString(json, "addTime"));
        return model;
    }
}
