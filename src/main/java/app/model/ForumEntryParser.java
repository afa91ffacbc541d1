/*
 * Decodes one JSON entry into a ForumEntry. The nested forum object goes to ForumPostParser, and
 * that post is then flagged as favorited.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  ForumEntry json Parser
 *
 */
public class ForumEntryParser {

    /**
     *  decode JSONObject json_forumUser to ForumEntry
     * @param json_forumUser JSONObject
     * @return ForumEntry
     * @throws JSONException
     */
    public static ForumEntry parseForumEntry(JSONObject json_forumUser) throws JSONException {
        // Null input returns null rather than throwing.
        if (json_forumUser == null) {
            return null;
        }

        final ForumEntry entry = new ForumEntry();
        entry.setId(JsonOpt.optInt(json_forumUser, "idd"));
        entry.setForumId(JsonOpt.optInt(json_forumUser, "forumId"));

        // ForumPost
        if (!json_forumUser.isNull("forum")) {
            JSONObject json_forum = json_forumUser.getJSONObject("forum");
            ForumPost forum = ForumPostParser.parseForumPost(json_forum);
            entry.setForum(forum);
        }

        entry.setAddTime(JsonOpt.optString(json_forumUser, "addTime"));
        // Set after ForumPostParser has run, so this 1 replaces whatever favorited value the
        // nested post JSON carried. With no forum, nothing is flagged.
        if (entry.getForum() != null) entry.getForum().setFavorited(1); // 收藏的，增加标志

        return entry;
    }

}
