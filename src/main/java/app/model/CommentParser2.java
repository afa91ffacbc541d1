/*
 * Builds a Comment2 from one JSON object, reading the comment id from key idd and each other
 * scalar field through JsonOpt helpers.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser2 {
    public static Comment2 parse(JSONObject json) throws JSONException {
        // Null input gives null rather than an empty comment.
        if (json == null) {
            return null;
        }

        Comment2 model = new Comment2();
        model.setCommentId(JsonOpt.optInt(json, "idd"));
        model.setShopId(JsonOpt.optInt(json, "shopId"));
        model.setShopItemId(JsonOpt.optInt(json, "shopItemId"));
        model.setUserId(JsonOpt.optInt(json, "userId"));
        // The nested user is parsed through a fresh UserSession's parseUser only when the key is
        // present and not JSON null; otherwise user stays null.
        if (!json.isNull("user")) {
            UserSession us = new UserSession();
            model.setUser(us.parseUser(json.getJSONObject("user")));
        }
        model.setLevel(JsonOpt.optInt(json, "level"));
        model.setContent(JsonOpt.optString(json, "content"));
        model.setReplyCount(JsonOpt.optInt(json, "replyCount"));
        model.setAddTime(JsonOpt.optString(json, "addTime"));
        return model;
    }
}
