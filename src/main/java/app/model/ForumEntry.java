/*
 * One saved link to a forum post: its own id, the post id, the decoded ForumPost when the JSON
 * included it, and the time it was added.
 */
package app.model;

import java.io.Serializable;

/**
 *  Entry
 *
 */
public class ForumEntry implements Serializable {
    private int id;
    private int forumId;
    private ForumPost forum;
    private String addTime;

    public ForumEntry() {
    }

    public ForumPost getForum() {
        return forum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setForum(ForumPost forum) {
        this.forum = forum;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    @Override
    public String toString() {
        // Prints the id and forumId, e.g. 【7:42】, without printing the nested post.
        return "【" + this.id + ":" + this.forumId + "】";
    }
}
