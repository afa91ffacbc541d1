/*
 * Holds one record that refers to a user, by userId and, when the JSON included it, as a decoded
 * User2, along with a kind and an add time. UserRecordParser fills it.
 */
package app.model;

import java.io.Serializable;

/**
 *  UserRecord
 *
 */
public class UserRecord implements Serializable {
    private int id;
    private int kind;
    private int userId;
    private User2 user;

    private String addTime;

    public UserRecord() {
    }

    public int getUserId() {
        return userId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public User2 getUser() {
        return user;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints the id and userId, e.g. 【3:8】, without printing the nested user.
        return "【" + this.id + ":" + this.userId + "】";
    }
}
