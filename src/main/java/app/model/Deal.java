/*
 * Holds the fields shared by every deal item: poster, contact, description, images, location,
 * favorite flag and share info. CarDealItem and HouseDealItem extend it, DealParser fills it from
 * JSON, and the accessors only store and return values.
 */
package app.model;

import java.io.Serializable;

public class Deal implements Serializable {
    /**
     * Filled from the JSON key "idd". It is the only value that toString prints.
     */
    protected int id;
    protected int status;
    protected int power;
    protected int supplyOrDemand;
    protected int userId;
    protected User2 user;
    protected String dealPerson;
    protected String dealPhone;
    protected String desc;
    /**
     * Read from its own JSON key rather than derived from images, so it need not match
     * images.length.
     */
    protected int imageCount;
    /**
     * Split from one semicolon-separated string; for example, "a.jpg;b.jpg" becomes two entries.
     * It stays unset when that string is null or empty.
     */
    protected String[] images;
    protected String address;
    protected double latitude;
    protected double longitude;
    /**
     * DealParser reads this from JSON, but CarDealParser and HouseDealParser then set it to 1 for
     * items found inside a deal record.
     */
    protected int favorited;
    /**
     * Both times are kept as the raw strings from the JSON, with no date parsing.
     */
    protected String addTime;
    protected String updateTime;

    /**
     * Private, unlike the other fields, so subclasses reach it only through its getter and setter.
     */
    private int commentCount;
    /**
     * Set only when the JSON has a non-null "share" object; otherwise it is null.
     */
    private ShareInfo share;

    public double getLongitude() {
        return longitude;
    }

    public int getFavorited() {
        return favorited;
    }

    public String getAddTime() {
        return addTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public void setShare(ShareInfo share) {
        this.share = share;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDealPerson(String dealPerson) {
        this.dealPerson = dealPerson;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setDealPhone(String dealPhone) {
        this.dealPhone = dealPhone;
    }

    public void setSupplyOrDemand(int supplyOrDemand) {
        this.supplyOrDemand = supplyOrDemand;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setFavorited(int favorited) {
        this.favorited = favorited;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public ShareInfo getShare() {
        return share;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getPower() {
        return power;
    }

    public int getSupplyOrDemand() {
        return supplyOrDemand;
    }

    public int getUserId() {
        return userId;
    }

    public User2 getUser() {
        return user;
    }

    public String getDealPerson() {
        return dealPerson;
    }

    public String getDealPhone() {
        return dealPhone;
    }

    public String getDesc() {
        return desc;
    }

    public int getImageCount() {
        return imageCount;
    }

    public String[] getImages() {
        return images;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Prints only the id in 【】 brackets; for example, id 7 gives "【7】".
     */
    @Override
    public String toString() {
        return "【" + this.id + "】";
    }
}
