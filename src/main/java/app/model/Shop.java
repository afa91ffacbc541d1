/*
 * Holds one shop as a serializable bean with nested data: the owner User2, optional sales and
 * welfare goods, a list of ShopItem entries, a list of Comment2 evaluations and share info.
 * ShopParser sets each field from one JSON object, so most values mirror same-named keys, while
 * the nested single objects stay null when their key is missing or null. Accessors store and
 * return values and references as given, with no checks or copies.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

public class Shop implements Serializable {

    /**
     * One Comment2 per element of the JSON "evaluates" array; ShopParser always passes a list
     * here, empty when that key is missing or null.
     */
    private List<Comment2> evaluates; //星评
    /**
     * Parsed through a fresh UserSession rather than the shared instance; null when the "user" key
     * is missing or null.
     */
    private User2 user;

    /**
     * Both goods fields are parsed by GoodsParser from keys of the same names and stay null when
     * the key is missing or null, so readers must check before use.
     */
    private Goods welfare0YuanSales;
    private Goods welfareTuanGou;

    /**
     * Read from the JSON key "idd" rather than "id"; toString prints it.
     */
    private int id;
    private int status;
    private int power;
    private int categoryId;
    private int pCategoryId;
    private int areaId;
    private int marketId;
    private int userId;
    private int vip;
    private String name;
    private String contacts;
    private String businessHours;
    private String brief;
    private String logo;
    private String mappin;
    private int validLicense;
    private String license1;
    private String license2;
    private String desc;
    private int entity;
    private String address;
    /**
     * Both coordinates are read with JsonOpt.optDouble and stored as given, with no range check.
     */
    private double latitude;
    private double longitude;
    private String updateTime;
    private String addTime;
    private int commentCount;
    /**
     * Produced by splitting the "images" string on semicolons, so "a.png;b.png" gives two entries;
     * stays null when that string is null or empty, because ShopParser then skips setImages.
     */
    private String[] images;

    private int evaluateCount;
    private int favoriteCount;
    private int supportCount;
    private int viewCount;
    private int favorited;
    private int supported;

    private String notice;
    /**
     * A single ShopItem parsed from the "sales" key; null when that key is missing or null.
     */
    private ShopItem sales;

    /**
     * ShopParser always sets a list here, empty when "shopItems" is missing or null, in the same
     * order as the JSON array.
     */
    private List<ShopItem> shopItems;
    /**
     * Read from its own key and not computed from shopItems; nothing here makes it equal
     * shopItems.size().
     */
    private int shopItemsTotal;

    /**
     * Parsed by ShareInfoParser from the "share" key; null when that key is missing or null.
     */
    private ShareInfo share;

    /**
     * Leaves ints at 0, doubles at 0.0 and references null until setters run.
     */
    public Shop() {
    }


    public int getSupported() {
        return supported;
    }

    public String getNotice() {
        return notice;
    }

    public ShopItem getSales() {
        return sales;
    }


    public List<ShopItem> getShopItems() {
        return shopItems;
    }

    public int getShopItemsTotal() {
        return shopItemsTotal;
    }


    /**
     * Null unless ShopParser found a non-null "welfare0YuanSales" value.
     */
    public Goods getWelfare0YuanSales() {
        return welfare0YuanSales;
    }

    public Goods getWelfareTuanGou() {
        return welfareTuanGou;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public ShareInfo getShare() {
        return share;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSales(ShopItem sales) {
        this.sales = sales;
    }

    public void setShare(ShareInfo share) {
        this.share = share;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    public void setWelfare0YuanSales(Goods welfare0YuanSales) {
        this.welfare0YuanSales = welfare0YuanSales;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShopItems(List<ShopItem> shopItems) {
        this.shopItems = shopItems;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getImages.
     */
    public void setImages(String[] images) {
        this.images = images;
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

    public void setWelfareTuanGou(Goods welfareTuanGou) {
        this.welfareTuanGou = welfareTuanGou;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }


    public void setEvaluates(List<Comment2> evaluates) {
        this.evaluates = evaluates;
    }

    public int getStatus() {
        return status;
    }


    public void setPower(int power) {
        this.power = power;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public int getPCategoryId() {
        return pCategoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setPCategoryId(int pCategoryId) {
        this.pCategoryId = pCategoryId;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getVip() {
        return vip;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setMappin(String mappin) {
        this.mappin = mappin;
    }

    public int getUserId() {
        return userId;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public void setLicense1(String license1) {
        this.license1 = license1;
    }

    public User2 getUser() {
        return user;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setLicense2(String license2) {
        this.license2 = license2;
    }

    public String getName() {
        return name;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getContacts() {
        return contacts;
    }

    public void setValidLicense(int validLicense) {
        this.validLicense = validLicense;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public void setEntity(int entity) {
        this.entity = entity;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getBrief() {
        return brief;
    }

    public void setEvaluateCount(int evaluateCount) {
        this.evaluateCount = evaluateCount;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getLogo() {
        return logo;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getValidLicense() {
        return validLicense;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public String getLicense1() {
        return license1;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getLicense2() {
        return license2;
    }

    public void setFavorited(int favorited) {
        this.favorited = favorited;
    }

    public String getDesc() {
        return desc;
    }

    public void setSupported(int supported) {
        this.supported = supported;
    }

    public String getAddress() {
        return address;
    }

    public void setShopItemsTotal(int shopItemsTotal) {
        this.shopItemsTotal = shopItemsTotal;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * May return null; see the images field.
     */
    public String[] getImages() {
        return images;
    }

    public int getEvaluateCount() {
        return evaluateCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getFavorited() {
        return favorited;
    }

    /**
     * Returns the stored list itself, so adding to it changes this Shop.
     */
    public List<Comment2> getEvaluates() {
        return evaluates;
    }

    /**
     * Formats id and name inside 【 】 brackets: id 12 with name "Cafe" gives "【12:Cafe】", and a
     * null name prints as "null".
     */
    @Override
    public String toString() {
        return "【" + this.id + ":" + this.name + "】";
    }
}
