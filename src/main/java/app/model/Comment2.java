/*
 * Holds one comment on a shop or shop item: its id, the shop and item ids, the author's id and
 * parsed User2, a level, the text, a reply count and the add time. CommentParser2 fills it from
 * JSON, and toString shows only the comment and shop ids.
 */
package app.model;

/**
 * 评论
 */
public class Comment2 extends PlaceholderModel {
    private int commentId;
    private int shopId;
    private int shopItemId;
    private int userId;
    /**
     * Set only when the JSON carries a non-null user object, so it may be null while userId is
     * set.
     */
    private User2 user;
    private int level;
    private String content;
    private int replyCount;
    /**
     * Kept as the server's string; nothing in this class parses it.
     */
    private String addTime;

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getShopId() {
        return shopId;
    }

    public int getShopItemId() {
        return shopItemId;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public User2 getUser() {
        return user;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getLevel() {
        return level;
    }

    public void setShopItemId(int shopItemId) {
        this.shopItemId = shopItemId;
    }

    public String getContent() {
        return content;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    @Override
    public String toString() {
        // Comment 12 on shop 5 prints 【12:5】; the other fields do not appear.
        StringBuilder sb = new StringBuilder();
        sb.append("【");
        sb.append(this.commentId);
        sb.append(":");
        sb.append(this.shopId);
        sb.append("】");
        return sb.toString();
    }
}
