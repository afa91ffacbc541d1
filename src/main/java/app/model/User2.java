/*
 * Holds one user's profile as a serializable bean: identity and contact strings, area ids,
 * verification and score values, follow and blacklist relation values, activity counters, tag
 * arrays built from semicolon strings, and nested lists of visitor users and shops. UserParser
 * fills it from a JSON object. UserSession keeps one as the current user and tests getId, getPhone
 * and getIdentityCode to decide login and identity state. Accessors store and return references as
 * given, with no checks.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

public class User2 implements Serializable {

    /**
     * Parsed by ShopParser from the JSON "shops" array. Each Shop can carry its own User2, so the
     * structure nests as deep as the JSON does.
     */
    private List<Shop> shops;
    /**
     * Parsed recursively by UserParser.parseUser, which sets a list here, empty when the
     * "visitors" key is missing or null.
     */
    private List<User2> visitors;

    /**
     * Both tag arrays come from semicolon-separated strings and stay null when the source string
     * is null or empty, so callers must check before iterating.
     */
    private String tags[];
    private String commonTags[];

    /**
     * Read from the key "idd". UserSession treats a user as logged in only when this is above 0
     * and phone is non-null, so an id of 0 or below counts as logged out.
     */
    private int id;
    private int valid;
    private int role;
    /**
     * This is the second value UserSession.isLoggedIn checks: a null phone means logged out even
     * with a positive id.
     */
    private String phone;
    private String username;
    /**
     * UserParser does not read this from JSON; UserSession.saveResponse sets it from its own
     * argument after parsing.
     */
    private String displayName;
    private String avatar;
    private String cover;
    private String profile;
    private int sex;
    /**
     * The three area ids are each read from their own key, with no check that they agree with one
     * another.
     */
    private int areaId;
    private int areaParentId;
    private int smallAreaId;
    /**
     * Date and time values such as birthday and lastCheckInTime are kept as the raw JSON strings,
     * not parsed into dates.
     */
    private String birthday;
    private int qq;
    private String email;
    private int verifyPhone;
    private int verify;
    /**
     * Stored as plain ints from JSON; nothing here increments or recomputes them.
     */
    private int score;
    private int checkInDays;
    private String lastCheckInTime;
    private String realname;
    private String password;
    /**
     * UserSession.hasIdentityCode reports true only when this is non-null and non-empty.
     */
    private String identityCode;
    private String identityCard1;
    private String identityCard2;

    /**
     * Relation values are stored as the ints delivered in JSON; nothing here converts them to
     * booleans or checks their range.
     */
    private int followKind;
    private int following;
    private int followed;
    private int blacklistDisable;
    private int isInHisBlacklist;
    private int isInMyBlacklist;
    private int chatEnable;

    private String rct;
    private String customLocation;
    /**
     * Counters are copied one for one from same-named JSON keys and are not derived from the lists
     * above; for example, myShopCount is not shops.size().
     */
    private int forumCount;
    private int joinedEventCount;
    private int breakEventCount;
    private int createEventCount;
    private int cancelEventCount;
    private int joinedClubCount;
    private int manageClubCount;
    private int createClubCount;
    private int myShopCount;
    /**
     * Copied from the user's own "viewCount" key; Shop has a separate viewCount of its own.
     */
    private int viewCount;
    private int dealUsedGoodsCount;
    private int dealHouseCount;
    private int dealJobCount;
    private int dealCarpoolCount;
    private int yellowPageCount;

    /**
     * Read from the key "Sid" with a capital S, while the other keys start in lower case.
     */
    private String sid;
    private String pushUserId;
    private String pushChannelId;

    /**
     * Leaves every int at 0 and every reference null, so a user built this way fails
     * UserSession.isLoggedIn because its id is 0.
     */
    public User2() {
    }

    public int getScore() {
        return score;
    }

    public void setAreaParentId(int areaParentId) {
        this.areaParentId = areaParentId;
    }

    public int getCheckInDays() {
        return checkInDays;
    }

    public void setSmallAreaId(int smallAreaId) {
        this.smallAreaId = smallAreaId;
    }

    public String getLastCheckInTime() {
        return lastCheckInTime;
    }

    public void setQq(final int qq) {
        this.qq = qq;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setVerifyPhone(final int verifyPhone) {
        this.verifyPhone = verifyPhone;
    }

    public String getProfile() {
        return profile;
    }

    public void setVerify(final int verify) {
        this.verify = verify;
    }

    public int getSex() {
        return sex;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public int getAreaParentId() {
        return areaParentId;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public String getRealname() {
        return realname;
    }

    public String getIdentityCard1() {
        return identityCard1;
    }

    public String getIdentityCard2() {
        return identityCard2;
    }

    public int getFollowKind() {
        return followKind;
    }

    public int getFollowing() {
        return following;
    }

    public int getFollowed() {
        return followed;
    }

    public int getBlacklistDisable() {
        return blacklistDisable;
    }

    public int getIsInMyBlacklist() {
        return isInMyBlacklist;
    }

    public int getChatEnable() {
        return chatEnable;
    }

    public List<User2> getVisitors() {
        return visitors;
    }

    /**
     * Returns the stored list itself, so edits made through it change this user.
     */
    public List<Shop> getShops() {
        return shops;
    }

    /**
     * May return null; see the tags field.
     */
    public String[] getTags() {
        return tags;
    }

    public String[] getCommonTags() {
        return commonTags;
    }

    public String getRct() {
        return rct;
    }

    public String getCustomLocation() {
        return customLocation;
    }

    public int getForumCount() {
        return forumCount;
    }

    public int getJoinedEventCount() {
        return joinedEventCount;
    }

    public int getCreateEventCount() {
        return createEventCount;
    }

    public int getJoinedClubCount() {
        return joinedClubCount;
    }

    public int getManageClubCount() {
        return manageClubCount;
    }

    public int getCreateClubCount() {
        return createClubCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getDealUsedGoodsCount() {
        return dealUsedGoodsCount;
    }

    public int getDealHouseCount() {
        return dealHouseCount;
    }

    public int getDealJobCount() {
        return dealJobCount;
    }

    public int getDealCarpoolCount() {
        return dealCarpoolCount;
    }

    public int getYellowPageCount() {
        return yellowPageCount;
    }

    public String getSid() {
        return sid;
    }

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setBlacklistDisable(int blacklistDisable) {
        this.blacklistDisable = blacklistDisable;
    }

    public void setRct(String rct) {
        this.rct = rct;
    }

    public void setVisitors(final List<User2> visitors) {
        this.visitors = visitors;
    }

    /**
     * Stores the caller's array, not a copy.
     */
    public void setTags(final String[] tags) {
        this.tags = tags;
    }

    public void setIsInHisBlacklist(final int isInHisBlacklist) {
        this.isInHisBlacklist = isInHisBlacklist;
    }

    public void setCustomLocation(String customLocation) {
        this.customLocation = customLocation;
    }

    public void setShops(final List<Shop> shops) {
        this.shops = shops;
    }

    public void setCommonTags(final String[] commonTags) {
        this.commonTags = commonTags;
    }

    public void setIsInMyBlacklist(final int isInMyBlacklist) {
        this.isInMyBlacklist = isInMyBlacklist;
    }

    public void setSid(final String sid) {
        this.sid = sid;
    }

    public void setChatEnable(int chatEnable) {
        this.chatEnable = chatEnable;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public void setForumCount(final int forumCount) {
        this.forumCount = forumCount;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public void setJoinedEventCount(final int joinedEventCount) {
        this.joinedEventCount = joinedEventCount;
    }

    /**
     * UserSession.saveResponse calls this right after parsing, so the value passed there, even
     * null, becomes the stored name.
     */
    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public void setBreakEventCount(final int breakEventCount) {
        this.breakEventCount = breakEventCount;
    }

    public void setLastCheckInTime(final String lastCheckInTime) {
        this.lastCheckInTime = lastCheckInTime;
    }

    public void setAvatar(final String avatar) {
        this.avatar = avatar;
    }

    public void setCreateEventCount(final int createEventCount) {
        this.createEventCount = createEventCount;
    }

    public void setCancelEventCount(final int cancelEventCount) {
        this.cancelEventCount = cancelEventCount;
    }

    public void setCover(final String cover) {
        this.cover = cover;
    }

    public void setJoinedClubCount(final int joinedClubCount) {
        this.joinedClubCount = joinedClubCount;
    }

    public void setProfile(final String profile) {
        this.profile = profile;
    }

    public void setManageClubCount(final int manageClubCount) {
        this.manageClubCount = manageClubCount;
    }

    public void setBirthday(final String birthday) {
        this.birthday = birthday;
    }

    public void setCreateClubCount(final int createClubCount) {
        this.createClubCount = createClubCount;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setMyShopCount(final int myShopCount) {
        this.myShopCount = myShopCount;
    }

    public void setIdentityCode(final String identityCode) {
        this.identityCode = identityCode;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setRealname(final String realname) {
        this.realname = realname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDealUsedGoodsCount(final int dealUsedGoodsCount) {
        this.dealUsedGoodsCount = dealUsedGoodsCount;
    }

    public void setIdentityCard1(final String identityCard1) {
        this.identityCard1 = identityCard1;
    }

    public void setDealHouseCount(final int dealHouseCount) {
        this.dealHouseCount = dealHouseCount;
    }

    public void setIdentityCard2(final String identityCard2) {
        this.identityCard2 = identityCard2;
    }

    public void setDealJobCount(final int dealJobCount) {
        this.dealJobCount = dealJobCount;
    }

    public void setPushUserId(String pushUserId) {
        this.pushUserId = pushUserId;
    }

    public void setPushChannelId(String pushChannelId) {
        this.pushChannelId = pushChannelId;
    }

    public void setDealCarpoolCount(final int dealCarpoolCount) {
        this.dealCarpoolCount = dealCarpoolCount;
    }

    public void setYellowPageCount(final int yellowPageCount) {
        this.yellowPageCount = yellowPageCount;
    }

    /**
     * Setting an id of 0 or below makes UserSession.isUser and getUserId treat the session as
     * logged out.
     */
    public void setId(final int id) {
        this.id = id;
    }

    public void setValid(final int valid) {
        this.valid = valid;
    }

    public void setRole(final int role) {
        this.role = role;
    }

    public void setScore(final int score) {
        this.score = score;
    }

    public void setCheckInDays(final int checkInDays) {
        this.checkInDays = checkInDays;
    }

    public void setSex(final int sex) {
        this.sex = sex;
    }

    public void setAreaId(final int areaId) {
        this.areaId = areaId;
    }

    public void setFollowKind(int followKind) {
        this.followKind = followKind;
    }

    /**
     * Shows id and username in 【 】 brackets: id 7 with username "guest" gives "【7:guest】", and a
     * null username prints as "【7:null】".
     */
    @Override
    public String toString() {
        return "【" + this.id + ":" + this.username + "】";
    }

}
