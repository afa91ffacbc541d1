/*
 * Holds one inquiry made to a shop: the inquirer's name, phone and description, the target shopId,
 * a position and kind, and an optional User2, filled in by ShopInquiryParser.
 */
package app.model;

import java.io.Serializable;

public class ShopInquiry implements Serializable {

    /**
     * Set only when the JSON "user" value is present and not null; otherwise it stays null.
     */
    private User2 user;

    /**
     * Read from the key "idd" by the parser.
     */
    private int id;
    private String name;
    private String phone;
    private String desc;
    private int shopId;
    private int position;
    private String addTime;
    private int userId;
    private int kind;

    public ShopInquiry() {
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public User2 getUser() {
        return user;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Uses id and name: id 3 with name "Desk" gives "【3:Desk】".
     */
    @Override
    public String toString() {
        return "【" + this.id + ":" + this.name + "】";
    }

}
