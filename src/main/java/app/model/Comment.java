/*
 * Holds one comment as a serializable data object that CommentParser fills from JSON. Replies are
 * held as nested Comment objects, so a comment and its replies form a tree.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable {

    /**
     * Filled from the JSON key "idd", not "commentId".
     */
    private int commentId;
    private int status;
    private int moduleId;
    private int objectId;
    /**
     * Holds only the id of the comment being replied to; no Comment object is linked from this
     * field.
     */
    private int replyToCommentId;
    private int userId;
    private int replyToUserId;
    private int authorId;
    private String content;
    private int replyCount;
    private String addTime;

    /**
     * CommentParser sets this only when the JSON has a non-null "user". Otherwise it stays null,
     * while userId may still be set.
     */
    protected User2 user;
    /**
     * Stays null when "replyToUser" is absent or when parsing it throws, because CommentParser
     * drops that exception.
     */
    protected User2 replyToUser;
    /**
     * CommentParser always sets a list here, empty when there are no replies. A Comment built any
     * other way starts with null.
     */
    private List<Comment> replyComments;

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReplyComments(List<Comment> replyComments) {
        this.replyComments = replyComments;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setReplyToUser(User2 replyToUser) {
        this.replyToUser = replyToUser;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getUserId() {
        return userId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public User2 getUser() {
        return user;
    }

    public void setReplyToCommentId(int replyToCommentId) {
        this.replyToCommentId = replyToCommentId;
    }

    public int getReplyToUserId() {
        return replyToUserId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public User2 getReplyToUser() {
        return replyToUser;
    }

    public void setReplyToUserId(int replyToUserId) {
        this.replyToUserId = replyToUserId;
    }

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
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

    public String getAddTime() {
        return addTime;
    }

    public List<Comment> getReplyComments() {
        return replyComments;
    }
}
