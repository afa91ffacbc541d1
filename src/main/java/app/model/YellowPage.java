/*
 * Serializable directory entry with contact details, location, ownership ids and per-user state
 * (favorited, commentCount, share), as filled by YellowPageParser. copyFrom() moves only the
 * editable listing fields between two entries and leaves the target's identity and server-managed
 * fields untouched.
 */
package app.model;

import java.io.Serializable;

public class YellowPage implements Serializable {

    /**
     * Set from the JSON key idd.
     */
    private int id;
    private int status;
    private int power;
    private int categoryId;
    private int userId;
    /**
     * Parsed with UserParser; null when the JSON has no user.
     */
    private User2 user;
    private int shopId;
    private int areaId;
    private String name;
    private String phone;
    private String desc;
    private String address;
    /**
     * The coordinates are doubles read through JsonOpt.optDouble.
     */
    private double latitude;
    private double longitude;
    private String updateTime;
    private String addTime;
    /**
     * YellowPageItemParser sets this to 1 for any page nested in an item, whatever the JSON said.
     */
    private int favorited; //1:已收藏
    private int commentCount;
    private ShareInfo share;

    public ShareInfo getShare() {
        return share;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShare(ShareInfo shareInfo) {
        this.share = shareInfo;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    /**
     * Copies categoryId, areaId, name, phone, desc, address, latitude and longitude from the
     * source. id, status, power, userId, user, shopId, both times, favorited, commentCount and
     * share keep their current values. A null source throws NullPointerException.
     */
    public void copyFrom(YellowPage yellowPage) {
        setCategoryId(yellowPage.getCategoryId());
        setAreaId(yellowPage.getAreaId());
        setName(yellowPage.getName());
        setPhone(yellowPage.getPhone());
        setDesc(yellowPage.getDesc());
        setAddress(yellowPage.getAddress());
        setLatitude(yellowPage.getLatitude());
        setLongitude(yellowPage.getLongitude());
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getStatus() {
        return status;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getPower() {
        return power;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getName() {
        return name;
    }

    public void setFavorited(int favorited) {
        this.favorited = favorited;
    }

    public String getPhone() {
        return phone;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getDesc() {
        return desc;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getFavorited() {
        return favorited;
    }

    public int getCommentCount() {
        return commentCount;
    }

    @Override
    public String toString() {
        // The debug form shows the id and name, e.g. 【2:name】.
        return "【" + id + ":" + name + "】";
    }
}
