/*
 * Turns one JSON object describing a club activity into a ClubActivity. Flat fields go through
 * JsonOpt helpers. The nested creator, club, share block and member array go to UserSession,
 * GroupJsonParser, ShareInfoParser and UserParser. A nested value that is absent or JSON null is
 * left unset. One that is present with the wrong type makes getJSONObject or getJSONArray throw
 * JSONException, which reaches the caller and discards the half-built object.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  ClubActivity json Parser
 *
 */
public class ClubActivityParser {

    /**
     *  decode JSONObject to activity
     * @param json_activity JSONObject
     * @return ClubActivity
     * @throws JSONException
     */
    public static ClubActivity parseClubActivity(JSONObject json_activity) throws JSONException {
        // A null input returns null instead of throwing, so callers must check the result.
        if (json_activity == null) {
            return null;
        }

        final ClubActivity clubActivity = new ClubActivity();
        clubActivity.setFlid(JsonOpt.optInt(json_activity, "flid"));

        clubActivity.setIsMember(JsonOpt.optInt(json_activity, "isMember")); // 是否成员

        clubActivity.setId(JsonOpt.optInt(json_activity, "idd"));
        clubActivity.setHot(JsonOpt.optInt(json_activity, "hot"));
        clubActivity.setPower(JsonOpt.optInt(json_activity, "power"));
        clubActivity.setStatus(JsonOpt.optInt(json_activity, "status"));

        clubActivity.setUserId(JsonOpt.optInt(json_activity, "userId"));
        // isNull is true for a missing key and for an explicit JSON null, so either case leaves
        // user null while userId may still be set.
        if (!json_activity.isNull("user")) {
            // A new UserSession is made only to call its parseUser method.
            UserSession userSession = new UserSession();
            clubActivity.setUser(userSession.parseUser(json_activity.getJSONObject("user")));
        }


        clubActivity.setClubId(JsonOpt.optInt(json_activity, "clubId"));
        if (!json_activity.isNull("club")) {
            // The club object is decoded by the group parser into a Post2.
            clubActivity.setClub(GroupJsonParser.parseGroup(json_activity.getJSONObject("club")));
        }

        clubActivity.setTitle(JsonOpt.optString(json_activity, "title"));

        clubActivity.setLogo(JsonOpt.optString(json_activity, "logo"));
        // The JSON key here is desc, not description.
        clubActivity.setDescription(JsonOpt.optString(json_activity, "desc"));
        clubActivity.setAddress(JsonOpt.optString(json_activity, "address"));
        clubActivity.setLatitude(JsonOpt.optDouble(json_activity, "latitude"));
        clubActivity.setLongitude(JsonOpt.optDouble(json_activity, "longitude"));
        clubActivity.setContact(JsonOpt.optString(json_activity, "contact"));
        clubActivity.setPriceType(JsonOpt.optInt(json_activity, "priceType"));
        clubActivity.setPrice(JsonOpt.optString(json_activity, "price"));
        clubActivity.setJoinLimit(JsonOpt.optInt(json_activity, "joinLimit"));
        clubActivity.setJoinMemberLimit(JsonOpt.optInt(json_activity, "joinMemberLimit"));
        clubActivity.setLimitCount(JsonOpt.optInt(json_activity, "limitCount"));
        clubActivity.setMemberCount(JsonOpt.optInt(json_activity, "memberCount"));
        clubActivity.setForumCount(JsonOpt.optInt(json_activity, "forumCount"));
        clubActivity.setViewCount(JsonOpt.optInt(json_activity, "viewCount"));
        clubActivity.setCommentCount(JsonOpt.optInt(json_activity, "commentCount"));
        // The key is all lowercase, tagids.
        clubActivity.setTagIds(JsonOpt.optString(json_activity, "tagids"));
        clubActivity.setApplyStartTime(JsonOpt.optString(json_activity, "applyStartTime"));
        clubActivity.setApplyEndTime(JsonOpt.optString(json_activity, "applyEndTime"));
        clubActivity.setStartTime(JsonOpt.optString(json_activity, "startTime"));
        clubActivity.setEndTime(JsonOpt.optString(json_activity, "endTime"));
        clubActivity.setUpdateTime(JsonOpt.optString(json_activity, "updateTime"));
        clubActivity.setAddTime(JsonOpt.optString(json_activity, "addTime"));

        if (!json_activity.isNull("share")) {
            clubActivity.setShare(ShareInfoParser.parse(json_activity.getJSONObject("share")));
        }

        // The list is created before the check, so an activity without members still gets an empty
        // list rather than null.
        List<User2> members = new ArrayList<User2>();
        if (!json_activity.isNull("members")) {
            JSONArray json_members = json_activity.getJSONArray("members");
            int count = json_members.length();
            for (int i = 0; i < count; i++) {
                // Each element must be an object; a non-object element throws and aborts the whole
                // parse. Example: members holding two user objects gives a list of two User2 in
                // the same order.
                JSONObject json_user = json_members.getJSONObject(i);
                User2 user = UserParser.parseUser(json_user);
                members.add(user);
            }
        }
        // 可为空
        clubActivity.setMembers(members);

        return clubActivity;
    }
}
