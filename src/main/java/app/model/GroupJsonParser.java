/*
 * Builds a Post2 from a group JSON object by copying each key into a Post2 setter whose name
 * usually differs from the key. For example, "power" goes into setStatus, "members" into
 * setReplies and "share" into setForum. Scalars go through JsonOpt, the top-level user through
 * UserSession, and the manager and member arrays through UserParser. Code that reads the result
 * must follow this key-to-setter mapping, not the Post2 property names.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupJsonParser {

    public static Post2 parseGroup(JSONObject json)
            throws JSONException {

        if (json == null) {
            return null;
        }

        Post2 group = new Post2();
        group.setId(JsonOpt.optInt(json, "idd"));
        group.setType(JsonOpt.optInt(json, "hot"));
        group.setStatus(JsonOpt.optInt(json, "power"));
        group.setLevel(JsonOpt.optInt(json, "status"));
        group.setGender(JsonOpt.optInt(json, "score"));
        group.setTitle(JsonOpt.optString(json, "title"));
        group.setContent(JsonOpt.optString(json, "logo"));
        group.setImageCount(JsonOpt.optInt(json, "userId"));

        if (!json.isNull("user")) {
            // The group's user is parsed by a new UserSession, unlike the managers and members
            // below, which use UserParser.
            group.setAuthor(new UserSession().parseUser(json.getJSONObject("user")));
        }

        group.setCreateTime(JsonOpt.optString(json, "brief"));
        group.setUpdateTime(JsonOpt.optString(json, "desc"));

        group.setLocation(JsonOpt.optString(json, "address"));
        group.setLatitude(JsonOpt.optDouble(json, "latitude"));
        group.setLongitude(JsonOpt.optDouble(json, "longitude"));

        group.setViews(JsonOpt.optInt(json, "joinLimit"));
        group.setCommentCount(JsonOpt.optInt(json, "limitCount"));
        group.setForumId(JsonOpt.optInt(json, "managerCount"));
        group.setVote(JsonOpt.optInt(json, "memberCount"));
        group.setHeat(JsonOpt.optInt(json, "eventCount"));
        group.setPinLevel(JsonOpt.optInt(json, "forumCount"));
        group.setFlagCount(JsonOpt.optInt(json, "viewCount"));

        group.setImageUrl(JsonOpt.optString(json, "tags"));
        group.setVideoUrl(JsonOpt.optString(json, "tagids"));
        // The group's "addTime" lands in shareUrl, while the "share" object below goes to forum.
        group.setShareUrl(JsonOpt.optString(json, "addTime"));

        if (!json.isNull("share")) {
            group.setForum(ShareInfoParser.parse(json.getJSONObject("share")));
        }

        group.setSummary(JsonOpt.optString(json, "notice"));

        // Both lists are always set, and each is empty when its array is missing. Managers go to
        // setLikers and members to setReplies.
        List<User2> list = new ArrayList<>();
        if (!json.isNull("managers")) {
            JSONArray jsonArray = json.getJSONArray("managers");
            int length = jsonArray.length();
            User2 user;

            for (int i = 0; i < length; ++i) {
                user = UserParser.parseUser(jsonArray.getJSONObject(i));
                list.add(user);
            }
        }

        group.setLikers(list);

        list = new ArrayList<>();
        if (!json.isNull("members")) {
            JSONArray jsonArray = json.getJSONArray("members");
            int length = jsonArray.length();
            User2 user;

            for (int i = 0; i < length; ++i) {
                user = UserParser.parseUser(jsonArray.getJSONObject(i));
                list.add(user);
            }
        }

        group.setReplies(list);

        // The keys "isMember", "receiveMsg", "waitingForPassAddMember" and "userCRole" go to
        // pageCount, totalCount, score and rank.
        group.setPageCount(JsonOpt.optInt(json, "isMember"));
        group.setTotalCount(JsonOpt.optInt(json, "receiveMsg"));
        group.setScore(JsonOpt.optInt(json, "waitingForPassAddMember"));
        group.setRank(JsonOpt.optInt(json, "userCRole"));

        return group;
    }
}
