/*
 * Builds a User2 from one JSON object, copying scalars from same-named keys, turning two semicolon
 * strings into arrays, and recursing into nested visitor users and shops. Everything after the
 * null check runs inside one try block with an empty catch, so if any step throws, the remaining
 * fields keep their defaults and the partly filled User2 is still returned. ShopParser may call
 * back into this method through UserSession.parseUser for each shop's owner, so nesting is
 * followed as deep as the JSON goes.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserParser {

    public static User2 parseUser(JSONObject json) throws JSONException {

        // Only a null object yields null; any non-null object yields a User2, possibly partly
        // filled.
        if (json == null) {
            return null;
        }

        User2 item = new User2();
        try {
            // Keys are case sensitive in org.json, so the session id must arrive under "Sid" and
            // the user id under "idd".
            item.setSid(JsonOpt.optString(json, "Sid"));
            item.setId(JsonOpt.optInt(json, "idd"));
            item.setValid(JsonOpt.optInt(json, "valid"));
            item.setRole(JsonOpt.optInt(json, "role"));
            item.setPhone(JsonOpt.optString(json, "phone"));
            item.setUsername(JsonOpt.optString(json, "username"));
            item.setAvatar(JsonOpt.optString(json, "avatar"));
            item.setCover(JsonOpt.optString(json, "cover"));
            item.setProfile(JsonOpt.optString(json, "profile"));
            item.setSex(JsonOpt.optInt(json, "sex"));
            item.setAreaId(JsonOpt.optInt(json, "areaId"));
            item.setAreaParentId(JsonOpt.optInt(json, "areaParentId"));
            item.setSmallAreaId(JsonOpt.optInt(json, "smallAreaId"));
            item.setBirthday(JsonOpt.optString(json, "birthday"));
            item.setQq(JsonOpt.optInt(json, "qq"));
            item.setEmail(JsonOpt.optString(json, "email"));
            item.setVerifyPhone(JsonOpt.optInt(json, "verifyPhone"));
            item.setVerify(JsonOpt.optInt(json, "verify"));
            item.setScore(JsonOpt.optInt(json, "score"));
            item.setCheckInDays(JsonOpt.optInt(json, "checkInDays"));
            item.setLastCheckInTime(JsonOpt.optString(json, "lastCheckInTime"));
            item.setRealname(JsonOpt.optString(json, "realname"));
            item.setIdentityCode(JsonOpt.optString(json, "identityCode"));
            item.setIdentityCard1(JsonOpt.optString(json, "identityCard1"));
            item.setIdentityCard2(JsonOpt.optString(json, "identityCard2"));
            item.setPushUserId(JsonOpt.optString(json, "pushUserId"));
            item.setPushChannelId(JsonOpt.optString(json, "pushChannelId"));
            item.setFollowKind(JsonOpt.optInt(json, "followKind"));
            item.setFollowing(JsonOpt.optInt(json, "following"));
            item.setFollowed(JsonOpt.optInt(json, "followed"));
            item.setBlacklistDisable(JsonOpt.optInt(json, "blacklistDisable"));
            item.setIsInHisBlacklist(JsonOpt.optInt(json, "isInHisBlacklist"));
            item.setIsInMyBlacklist(JsonOpt.optInt(json, "isInMyBlacklist"));
            item.setChatEnable(JsonOpt.optInt(json, "chatEnable"));

            // Each visitor element goes back through parseUser. An element that is not a JSON
            // object makes getJSONObject throw, which ends parsing here and leaves visitors and
            // every later field unset.
            List<User2> visitorList = new ArrayList<User2>();
            if (!json.isNull("visitors")) {
                JSONArray visitorJsonArray = json.getJSONArray("visitors");
                for (int i = 0, size = visitorJsonArray.length(); i < size; i++) {
                    visitorList.add(parseUser(visitorJsonArray.getJSONObject(i)));
                }
            }
            item.setVisitors(visitorList);

            // ShopParser has no catch, so a JSONException from a shop element also ends parsing
            // here, leaving shops and the later fields unset.
            List<Shop> shopList = new ArrayList<Shop>();
            if (!json.isNull("shops")) {
                JSONArray shopJsonArray = json.getJSONArray("shops");
                for (int i = 0, size = shopJsonArray.length(); i < size; i++) {
                    shopList.add(ShopParser.parseShop(shopJsonArray.getJSONObject(i)));
                }
            }
            item.setShops(shopList);

            // Semicolon strings become arrays, so "music;travel" gives two tags; a null or empty
            // string leaves the array null rather than empty.
            String commonTags = JsonOpt.optString(json, "commonTags");

            if (commonTags != null && commonTags.length() > 0) {
                item.setCommonTags(commonTags.split(";"));
            }

            String tags = JsonOpt.optString(json, "tags");
            if (tags != null && tags.length() > 0) {
                item.setTags(tags.split(";"));
            }

            // The counters and strings below are assigned last, so they are the first values lost
            // if an earlier step throws.
            item.setRct(JsonOpt.optString(json, "rct"));
            item.setCustomLocation(JsonOpt.optString(json, "customLocation"));
            item.setForumCount(JsonOpt.optInt(json, "forumCount"));
            item.setJoinedEventCount(JsonOpt.optInt(json, "joinedEventCount"));
            item.setBreakEventCount(JsonOpt.optInt(json, "breakEventCount"));
            item.setCreateEventCount(JsonOpt.optInt(json, "createEventCount"));
            item.setCancelEventCount(JsonOpt.optInt(json, "cancelEventCount"));
            item.setJoinedClubCount(JsonOpt.optInt(json, "joinedClubCount"));
            item.setManageClubCount(JsonOpt.optInt(json, "manageClubCount"));
            item.setCreateClubCount(JsonOpt.optInt(json, "createClubCount"));
            item.setMyShopCount(JsonOpt.optInt(json, "myShopCount"));
            item.setViewCount(JsonOpt.optInt(json, "viewCount"));
            item.setDealUsedGoodsCount(JsonOpt.optInt(json, "dealUsedGoodsCount"));
            item.setDealHouseCount(JsonOpt.optInt(json, "dealHouseCount"));
            item.setDealJobCount(JsonOpt.optInt(json, "dealJobCount"));
            item.setDealCarpoolCount(JsonOpt.optInt(json, "dealCarpoolCount"));
            item.setYellowPageCount(JsonOpt.optInt(json, "yellowPageCount"));
        } catch (Exception ex) {
        }

        // Returned even after a caught exception. displayName is not set anywhere in this method;
        // UserSession.saveResponse sets it.
        return item;
    }

}
