/*
 * Holds one evaluation entry: its own id, a shopEvaluateId, the author's id and parsed User2, text
 * and add time. ShopEvaluationParser fills it from JSON; only user, content and add time are read
 * back here.
 */
package app.model;

public class ShopEvaluation extends PlaceholderModel {

    private int evaluationId;
    private int shopEvaluateId;
    private int userId;
    /**
     * Null when the JSON has no non-null user object; userId is set either way.
     */
    private User2 user;
    private String content;
    private String addTime;

    public User2 getUser() {
        return user;
    }

    public void setEvaluationId(int evaluationId) {
        this.evaluationId = evaluationId;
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

    public void setShopEvaluateId(int shopEvaluateId) {
        this.shopEvaluateId = shopEvaluateId;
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
        // Evaluation 3 with shopEvaluateId 8 prints 【3:8】.
        StringBuilder sb = new StringBuilder();
        sb.append("【");
        sb.append(this.evaluationId);
        sb.append(":");
        sb.append(this.shopEvaluateId);
        sb.append("】");
        return sb.toString();
    }

}
