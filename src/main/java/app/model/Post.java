/*
 * Serializable record of one post, with its id, title, logo, link URL, author user id, comment
 * count, add time kept as text and optional share details, which stay null unless set.
 */
package app.model;

import java.io.Serializable;

public class Post implements Serializable {
    private int id;
    private ShareInfo share;
    private int userId;
    private int commentCount;
    private String title;
    /**
     * Protected rather than private, so subclasses and classes in this package can read it
     * directly.
     */
    protected String addTime;
    private String logo;
    private String url;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShare(ShareInfo share) {
        this.share = share;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return this.logo;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getUserId() {
        return this.userId;
    }

    public int getCommentCount() {
        return this.commentCount;
    }

    public String getAddTime() {
        return this.addTime;
    }

    public ShareInfo getShare() {
        return this.share;
    }

    /**
     * Only the id is printed, e.g. a post with id 12 shows as 【12】; title and other fields are
     * left out.
     */
    public String toString() {
        return "【" + this.id + "】";
    }
}
