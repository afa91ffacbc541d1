/*
 * Holds one text entry linked to a welfare evaluation by welfareEvaluateId, with its author and
 * add time, as filled by WelfareEvaluateParser.
 */
package app.model;

public class WelfareEvaluate extends PlaceholderModel {

    private int id;
    private int welfareEvaluateId;
    private int userId;
    /**
     * Null unless the JSON carried a user object; userId is set independently.
     */
    private User2 user;
    private String content;
    private String addTime;

    public User2 getUser() {
        return user;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
    public void setWelfareEvaluateId(int welfareEvaluateId) {
        this.welfareEvaluateId = welfareEvaluateId;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // The debug form shows this record's id and the linked welfareEvaluateId, e.g. 【4:12】.
        return "\u3010" + id + ":" + welfareEvaluateId + "\u3011";
    }
}
