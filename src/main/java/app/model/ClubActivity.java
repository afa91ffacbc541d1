/*
 * Holds one club activity as decoded by ClubActivityParser. Ids, counts and flags are ints, text
 * and times are strings kept as received, and coordinates are doubles. It also holds the nested
 * creator, club, share info and member list. It is Serializable, so under Java serialization every
 * nested object it holds must be serializable too for the whole activity to be written out.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

/**
 *  ClubActivity
 *
 */
public class ClubActivity implements Serializable {
    /**
     * Filled from the JSON key idd, not id.
     */
    private int id;
    /**
     * Kept apart from id; the parser reads it from its own key, flid, so the two can differ.
     */
    private int flid; // 本地ID
    private int status; // 状态
    private int power; // 访问权限
    private int hot; // 加精

    private int userId; // 创建人ID
    /**
     * Null unless the JSON carried a non-null user object. userId is set separately, so it can
     * hold a value while this is null.
     */
    private User2 user; // 创建人
    private int clubId; // 俱乐部ID
    /**
     * Decoded by GroupJsonParser, so a club is stored as a Post2. Null when the JSON has no club.
     */
    private Post2 club; // 俱乐部
    private String title; // 标题
    private String logo; // LOGO
    /**
     * Read from the JSON key desc.
     */
    private String description; // 描述
    private String address; // 地址
    /**
     * Both coordinates come from JsonOpt.optDouble and are stored without any range check.
     */
    private double latitude; // 纬度
    private double longitude; // 经度
    private String contact; // 联系方式
    private int priceType; // 价格方式
    /**
     * Kept as text, as received; no number is parsed from it, and priceType is stored next to it
     * without being checked against it.
     */
    private String price; // 费用价格
    private int joinLimit; // 加入限制
    private int joinMemberLimit; // 会员加入限制
    private int limitCount; // 人数限制
    private int memberCount; // 参与人数
    private int forumCount; // 跟帖人数
    private int viewCount; // 查看次数
    private int commentCount; // 评论次数
    /**
     * One string read from the all-lowercase key tagids; it is not split into separate ids here.
     */
    private String tagIds; // 标签ID
    /**
     * All time fields are plain strings. No date parsing, and no check that a start comes before
     * its end, happens in this class or its parser.
     */
    private String applyStartTime; // 报名开始时间
    private String applyEndTime; // 报名结束时间
    private String startTime; // 活动开始时间
    private String endTime; // 活动结束时间
    private String updateTime; // 更新时间
    private String addTime; // 添加时间
    private ShareInfo share; // 分享信息

    /**
     * An int flag copied straight from the JSON, not a boolean.
     */
    private int isMember; // 是否成员

    /**
     * ClubActivityParser always sets a list here, empty when the JSON has no members, so a parsed
     * activity has a non-null list.
     */
    private List<User2> members; // 参与成员

    public ClubActivity() {
    }

    public int getFlid() {
        return flid;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setFlid(int flid) {
        this.flid = flid;
    }

    public void setShare(ShareInfo share) {
        this.share = share;
    }

    public void setClub(Post2 club) {
        this.club = club;
    }

    public void setUser(User2 user) {

        this.user = user;

    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setMembers(List<User2> members) {
        this.members = members;
    }

    public int getIsMember() {
        return isMember;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setIsMember(int isMember) {
        this.isMember = isMember;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {

        return status;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public User2 getUser() {
        return user;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public int getUserId() {
        return userId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getClubId() {
        return clubId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setTagIds(String tagIds) {
        this.tagIds = tagIds;
    }

    public Post2 getClub() {

        return club;

    }

    public void setClubId(int clubId) {
        this.clubId = clubId;
    }

    public void setApplyStartTime(String applyStartTime) {
        this.applyStartTime = applyStartTime;
    }

    public String getTitle() {
        return title;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setApplyEndTime(String applyEndTime) {
        this.applyEndTime = applyEndTime;
    }

    public String getLogo() {
        return logo;
    }

    public void setJoinLimit(int joinLimit) {
        this.joinLimit = joinLimit;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getDescription() {
        return description;
    }

    public void setJoinMemberLimit(int joinMemberLimit) {
        this.joinMemberLimit = joinMemberLimit;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAddress() {
        return address;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getForumCount() {
        return forumCount;
    }

    public void setForumCount(int forumCount) {
        this.forumCount = forumCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public ShareInfo getShare() {
        return share;
    }

    public List<User2> getMembers() {
        return members;
    }

}
