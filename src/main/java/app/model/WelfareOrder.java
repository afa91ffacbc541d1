/*
 * Holds one order for a welfare item: its kind, status, consume code and times, plus the ordered
 * Goods and the user when the server embeds them.
 */
package app.model;

public class WelfareOrder extends PlaceholderModel {

    private int id;
    private int kind;
    private int status;
    /**
     * Always set from JSON, even when welfare stays null because no welfare object was sent.
     */
    private int welfareId;
    /**
     * Parsed with GoodsParser, so when present its users and evaluates lists are non-null.
     */
    private Goods welfare;
    private int userId;
    private User2 user;
    /**
     * The code and all time fields are stored as the strings the server sent.
     */
    private String consumeCode;
    private String consumeTime;
    private String evaluateTime;
    private String addTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    public void setWelfare(Goods welfare) {
        this.welfare = welfare;
    }

    public void setConsumeCode(String consumeCode) {
        this.consumeCode = consumeCode;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setConsumeTime(String consumeTime) {
        this.consumeTime = consumeTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEvaluateTime(String evaluateTime) {
        this.evaluateTime = evaluateTime;
    }

    public int getWelfareId() {
        return welfareId;
    }

    public void setWelfareId(int welfareId) {
        this.welfareId = welfareId;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public Goods getWelfare() {
        return welfare;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public User2 getUser() {
        return user;
    }

    public String getConsumeCode() {
        return consumeCode;
    }

    public String getAddTime() {
        return addTime;
    }

    @Override
    public String toString() {
        // The debug form shows the order id and welfareId, e.g. 【8:3】.
        return "【" + id + ":" + welfareId + "】";
    }
}
