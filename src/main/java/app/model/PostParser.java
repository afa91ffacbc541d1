/*
 * Maps a JSON object onto a Post, taking the id from "idd" and the other fields from keys of the
 * same name through JsonOpt; a null object gives null.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PostParser {
    public static Post fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        Post post = new Post();
        post.setId(JsonOpt.optInt(jsonObject, "idd"));
        post.setTitle(JsonOpt.optString(jsonObject, "title"));
        post.setLogo(JsonOpt.optString(jsonObject, "logo"));
        post.setUrl(JsonOpt.optString(jsonObject, "url"));
        post.setUserId(JsonOpt.optInt(jsonObject, "userId"));
        post.setCommentCount(JsonOpt.optInt(jsonObject, "commentCount"));
        post.setAddTime(JsonOpt.optString(jsonObject, "addTime"));
        // Share details are parsed only when "share" is present and not JSON null; otherwise share
        // stays null.
        if (!jsonObject.isNull("share")) {
            post.setShare(ShareInfoParser.parse(jsonObject.getJSONObject("share")));
        }
        return post;
    }
}
