/*
 * Holds one evaluation record as a bean extending PlaceholderModel: numeric kind, id, status and
 * score, several counts, two text fields, an image array and the posting User2. Setters store
 * values as given, without checks.
 */
package app.model;

public class ShopEvaluation2 extends PlaceholderModel {

    private int kind;
    private int id;
    private int status;
    private int score;
    private int count;
    private int likeCount;
    private int replyCount;
    private String content;
    /**
     * Kept separate from content; each has its own setter and getter, and neither is derived from
     * the other.
     */
    private String text;
    /**
     * setImages stores the array reference itself, so later edits to the caller's array show up
     * here.
     */
    private String[] images;
    private User2 user;
    private int welfareId;
    private int userId;
    private String addTime;

    public ShopEvaluation2() {
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public User2 getUser() {
        return user;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * count is stored independently of likeCount and replyCount; nothing here sums or compares
     * them.
     */
    public int getCount() {
        return count;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImages(final String[] images) {
        this.images = images;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public String getText() {
        return text;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setLikeCount(final int likeCount) {
        this.likeCount = likeCount;
    }

    public void setReplyCount(final int replyCount) {
        this.replyCount = replyCount;
    }

    public void setWelfareId(int welfareId) {
        this.welfareId = welfareId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getId() {
        return id;
    }

    public int getScore() {
        return score;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public String getAddTime() {
        return addTime;
    }

    /**
     * Shows kind and id rather than any text: kind 2 with id 15 gives "【2:15】".
     */
    @Override
    public String toString() {
        return "【" + this.kind + ":" + this.id + "】";
    }
}
