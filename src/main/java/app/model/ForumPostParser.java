/*
 * Turns a JSON object into a ForumPost. It calls itself for the main post, the replied-to post and
 * each entry in replyForums, so a nested thread becomes a tree of ForumPost objects. Users are
 * decoded through a fresh UserSession and the share block through ShareInfoParser. Absent or JSON
 * null nested values leave the field unset. A nested value of the wrong type throws JSONException
 * and aborts the whole parse, including any outer call.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  ForumPost json Parser
 *
 */
public class ForumPostParser {

    /**
     *  decode JSONObject json_forum to ForumPost
     * @param json_forum JSONObject
     * @return ForumPost
     * @throws JSONException
     */
    public static ForumPost parseForumPost(JSONObject json_forum) throws JSONException {
        // Null input returns null rather than throwing.
        if (json_forum == null) {
            return null;
        }

        final ForumPost post = new ForumPost();

        post.setFlid(JsonOpt.optInt(json_forum, "flid"));
        post.setId(JsonOpt.optInt(json_forum, "idd"));
        post.setStatus(JsonOpt.optInt(json_forum, "status"));
        post.setCategoryId(JsonOpt.optInt(json_forum, "categoryId"));
        post.setPower(JsonOpt.optInt(json_forum, "power"));
        post.setBest(JsonOpt.optInt(json_forum, "best"));
        post.setFloor(JsonOpt.optInt(json_forum, "floor"));

        post.setForumMainId(JsonOpt.optInt(json_forum, "forumMainId"));
        if (!json_forum.isNull("forumMain")) {
            JSONObject json_forumMain = json_forum.getJSONObject("forumMain");
            // The nested main post is parsed by the same rules, so it may carry its own main post,
            // replies and users, and nesting goes as deep as the JSON does.
            ForumPost forumMain = parseForumPost(json_forumMain);
            post.setForumMain(forumMain);
        }

        post.setForumReplyToId(JsonOpt.optInt(json_forum, "forumReplyToId"));
        if (!json_forum.isNull("forumReplyTo")) {
            JSONObject json_forumReplyTo = json_forum.getJSONObject("forumReplyTo");
            ForumPost forumReplyTo = parseForumPost(json_forumReplyTo);
            post.setForumReplyTo(forumReplyTo);
        }

        // replyForums (sub forum list)
        List<ForumPost> forums = new ArrayList<>();
        // An absent or JSON null replyForums gives an empty list. Each element must be an object,
        // and the replies keep the array's order.
        if (!json_forum.isNull("replyForums")) {
            JSONArray json_forums = json_forum.getJSONArray("replyForums");
            int count = json_forums.length();
            for (int i = 0; i < count; i++) {
                JSONObject json_post = json_forums.getJSONObject(i);
                ForumPost post2 = parseForumPost(json_post);
                forums.add(post2);
            }
        }
        // 可为空
        post.setReplyForums(forums);

        post.setUserId(JsonOpt.optInt(json_forum, "userId"));
        if (!json_forum.isNull("user")) {
            // A new UserSession is made for each user field, only to call parseUser.
            UserSession userSession = new UserSession();
            JSONObject json_user = json_forum.getJSONObject("user");
            User2 user = userSession.parseUser(json_user);
            post.setUser(user);
        }

        post.setReplyToUserId(JsonOpt.optInt(json_forum, "replyToUserId"));
        if (!json_forum.isNull("replyToUser")) {
            UserSession userSession = new UserSession();
            JSONObject json_user = json_forum.getJSONObject("replyToUser");
            User2 user = userSession.parseUser(json_user);
            post.setReplyToUser(user);
        }

        post.setTitle(JsonOpt.optString(json_forum, "title"));
        post.setContent(JsonOpt.optString(json_forum, "content"));
        post.setVoice(JsonOpt.optString(json_forum, "voice"));

        post.setViewCount(JsonOpt.optInt(json_forum, "viewCount"));
        post.setViewCountUniq(JsonOpt.optInt(json_forum, "viewCountUniq"));
        post.setReplyCount(JsonOpt.optInt(json_forum, "replyCount"));
        post.setSupportCount(JsonOpt.optInt(json_forum, "supportCount"));

        post.setUpdateTime(JsonOpt.optString(json_forum, "updateTime"));
        post.setAddTime(JsonOpt.optString(json_forum, "addTime"));

        // Images arrive as one string; for example, a.jpg;b.jpg splits into two entries. A missing
        // or empty string leaves images null. split drops trailing empty pieces, so a.jpg; gives
        // one entry.
        String image_list = JsonOpt.optString(json_forum, "images");

        // images are separated by ';'
        if (image_list != null && image_list.length() > 0) {
            post.setImages(image_list.split(";"));
        }

        // Both flags are copied from the JSON here; ForumEntryParser later overwrites favorited
        // with 1 on the posts it wraps.
        post.setFavorited(JsonOpt.optInt(json_forum, "favorited"));
        post.setSupported(JsonOpt.optInt(json_forum, "supported"));

        if (!json_forum.isNull("share")) {
            post.setShare(ShareInfoParser.parse(json_forum.getJSONObject("share")));
        }

        return post;
    }

}
