/*
 * Holds one forum post or reply as decoded by ForumPostParser. A post can point to other posts in
 * three ways: the main post of its thread, the post it replies to, and a list of reply posts. Each
 * of these is decoded into the same type, so one object can carry a tree of posts. Related users
 * are kept as ids and, when the JSON sent them, as decoded User2 objects. Counts and flags are
 * plain ints, and times are strings as received.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

/**
 *  帖子
 *
 */
public class ForumPost implements Serializable {
    /**
     * Filled from the JSON key idd.
     */
    private int id;
    private int flid; // 本地ID
    private int categoryId; // 帖子分类
    private int power; // 访问权限
    private int status; // 状态
    private int best; // 主题精华

    private int forumMainId; // 主题帖ID
    /**
     * Null unless the JSON included a forumMain object. forumMainId is set separately, so it can
     * hold a value while this is null.
     */
    private ForumPost forumMain; // 主帖信息
    private int forumReplyToId; // 回复帖子ID
    /**
     * The post being replied to, decoded the same way as forumMain; null when absent.
     */
    private ForumPost forumReplyTo;
    private int floor; // 楼层

    private int userId; // 用户ID
    private User2 user; // User

    private int replyToUserId; // 回复用户ID
    /**
     * The user being replied to; null unless the JSON sent the object, even when replyToUserId is
     * set.
     */
    private User2 replyToUser;

    private String title; // 标题
    private String content; // 内容
    /**
     * Kept as the string received; nothing here loads or checks it.
     */
    private String voice; // 语音

    private int viewCount; // 查看次数
    private int viewCountUniq; // 查看人数
    private int replyCount; // 回复次数

    /**
     * The parser splits one ';'-separated string into this array. It stays null, not empty, when
     * that string is missing or empty.
     */
    private String[] images; // 图片

    private String updateTime; // 更新时间
    private String addTime; // 添加时间
    private ShareInfo share; // 分享信息

    // sub forum
    private List<ForumPost> replyForums; // 跟帖帖子列表,(子帖)
    private int supportCount; // 点赞次数
    /**
     * Int flags. The parser copies them from the JSON, but ForumEntryParser then sets favorited to
     * 1 on the post it wraps.
     */
    private int favorited; // 是否已收藏
    private int supported; // 是否已加油

    public ForumPost() {
    }

    public ShareInfo getShare() {
        return share;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setForumMain(ForumPost forumMain) {
        this.forumMain = forumMain;
    }

    public void setShare(ShareInfo share) {
        this.share = share;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReplyForums(List<ForumPost> replyForums) {
        this.replyForums = replyForums;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public int getId() {
        return id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setForumReplyTo(ForumPost forumReplyTo) {
        this.forumReplyTo = forumReplyTo;
    }

    public void setReplyToUser(User2 replyToUser) {
        this.replyToUser = replyToUser;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getBest() {
        return best;
    }

    public void setBest(int best) {
        this.best = best;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getForumMainId() {
        return forumMainId;
    }

    public void setForumMainId(int forumMainId) {
        this.forumMainId = forumMainId;
    }

    public User2 getUser() {
        return user;
    }

    public void setForumReplyToId(int forumReplyToId) {
        this.forumReplyToId = forumReplyToId;
    }

    public String getTitle() {
        return title;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getContent() {
        return content;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public void setFavorited(int favorited) {
        this.favorited = favorited;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setSupported(int supported) {
        this.supported = supported;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setFlid(int flid) {
        this.flid = flid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String[] getImages() {
        return images;
    }

    public int getFavorited() {
        return favorited;
    }

    public void setReplyToUserId(int replyToUserId) {
        this.replyToUserId = replyToUserId;
    }

    public int getSupported() {
        return supported;
    }

    public void setViewCountUniq(int viewCountUniq) {
        this.viewCountUniq = viewCountUniq;
    }

    public int getFlid() {
        return flid;
    }

    public int getUserId() {
        return userId;
    }

    public List<ForumPost> getReplyForums() {
        return replyForums;
    }

    @Override
    public String toString() {
        // Prints the id and title, e.g. 【5:Hello】; nested posts and users are not printed.
        return "【" + this.id + ":" + this.title + "】";
    }

    public int getReplyToUserId() {
        return replyToUserId;
    }

    public User2 getReplyToUser() {
        return replyToUser;
    }
}
