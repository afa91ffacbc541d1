/*
 * Builds a Comment from a JSON object. Scalar keys are read through JsonOpt and attached users
 * through UserParser. The method calls itself on each element of "replyComments", so reply trees
 * of any depth get parsed.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser {

    public static Comment parseComment(JSONObject jobj)
            throws JSONException {

        if (jobj == null) {
            return null;
        }

        Comment comment = new Comment();

        comment.setCommentId(JsonOpt.optInt(jobj, "idd"));
        comment.setStatus(JsonOpt.optInt(jobj, "status"));
        comment.setModuleId(JsonOpt.optInt(jobj, "moduleId"));
        comment.setObjectId(JsonOpt.optInt(jobj, "objectId"));
        comment.setReplyToCommentId(JsonOpt.optInt(jobj, "replyToCommentId"));

        comment.setUserId(JsonOpt.optInt(jobj, "userId"));
        if (!jobj.isNull("user")) {
            comment.setUser(UserParser.parseUser(jobj.getJSONObject("user")));
        }

        comment.setReplyToUserId(JsonOpt.optInt(jobj, "replyToUserId"));
        // Any exception while reading "replyToUser" is dropped, leaving replyToUser null while the
        // rest of the comment still parses. Errors from "user" above are not caught here.
        try {
            if (!jobj.isNull("replyToUser")) {
                comment.setReplyToUser(UserParser.parseUser(jobj.getJSONObject("replyToUser")));
            }
        } catch (final Exception e) {
        }

        comment.setAuthorId(JsonOpt.optInt(jobj, "authorId"));
        comment.setContent(JsonOpt.optString(jobj, "content"));
        comment.setReplyCount(JsonOpt.optInt(jobj, "replyCount"));
        comment.setAddTime(JsonOpt.optString(jobj, "addTime"));

        // Created even when "replyComments" is missing, so a parsed comment never holds a null
        // reply list.
        List<Comment> replyComments = new ArrayList<>();
        if (!jobj.isNull("replyComments")) {
            JSONArray repliesJason = jobj.getJSONArray("replyComments");
            int length = repliesJason.length();
            Comment reply;

            for (int i = 0; i < length; ++i) {
                // If a nested reply fails with a JSONException, the whole call throws, so one bad
                // element also loses its parent comment.
                reply = CommentParser.parseComment(repliesJason.getJSONObject(i));
                replyComments.add(reply);
            }
        }

        comment.setReplyComments(replyComments);

        return comment;
    }
}
