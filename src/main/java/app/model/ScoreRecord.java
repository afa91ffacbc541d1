/*
 * A serializable entry of a score history: record id, points, title and add time, filled by
 * ScoreRecordParser; toString shows only the id, for example 【5】.
 */
package app.model;

import java.io.Serializable;

public class ScoreRecord implements Serializable {
    private int recordId;
    /**
     * Points as the server sends them; no sign or range is enforced here.
     */
    private int score;
    private String title;
    private String addTime;

    public ScoreRecord() {
    }

    public int getScore() {
        return score;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getAddTime() {
        return addTime;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("【");
        sb.append(this.recordId);
        sb.append("】");
        return sb.toString();
    }
}
