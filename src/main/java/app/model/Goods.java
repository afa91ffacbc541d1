/*
 * Serializable record for one welfare item, filled by GoodsParser with its shop link, scores,
 * text, prices, counters, image list, times, related users, evaluations and share info. Prices,
 * step values and times are kept as the strings the server sent. Nested lists and objects are set
 * by reference, with no copying.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

public class Goods implements Serializable {

    /**
     * Set from the JSON key idd by GoodsParser.
     */
    private int id;
    private int kind;
    private int status;
    private int power;
    private int shopId;
    /**
     * Null when the JSON had no shop object; shopId is kept separately and is set even then.
     */
    private Shop shop;
    /**
     * Score values are plain ints as sent; nothing here checks them against each other or against
     * the user.
     */
    private int needScore;
    private int rewardScore;
    private String title;
    private String logo;
    private String wechatUrl;
    private String desc;
    private String notes;
    /**
     * Price and the three step values below stay strings; no numeric parsing is done in this
     * class.
     */
    private String price;
    private String soldCountStep;
    private String discountStep;
    private String priceStep;
    private String originPrice;
    /**
     * Counters are copied as sent; nothing here enforces soldCount <= totalCount or the limit.
     */
    private int limitCount;
    private int totalCount;
    private int soldCount;
    private int supportCount;
    private int viewCount;
    private int evaluateCount;
    private int evaluateScore;
    /**
     * Holds the logo first, then the images entries, as assembled by GoodsParser; null when both
     * were empty.
     */
    private String[] images;
    /**
     * All time fields are raw strings; nothing here parses or compares them.
     */
    private String hopeShownTime;
    private String shownTime;
    private String onLineTime;
    private String offLineTime;
    private String consumeEndTime;
    private String updateTime;
    private String addTime;
    private String currentTime;
    /**
     * Int flag copied from the key supported, not a boolean.
     */
    private int supported;
    /**
     * After GoodsParser this is never null (it may be empty); a Goods built directly starts with
     * null.
     */
    private List<User2> users;
    //点评
    private List<ShopEvaluation2> evaluates;
    //分享
    private ShareInfo share;

    public String getCurrentTime() {
        return currentTime;
    }

    public int getSupported() {
        return supported;
    }

    public List<User2> getUsers() {
        return users;
    }

    public List<ShopEvaluation2> getEvaluates() {
        return evaluates;
    }

    public ShareInfo getShare() {
        return share;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShare(ShareInfo share) {
        this.share = share;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUsers(List<User2> users) {
        this.users = users;
    }

    /**
     * Stores the array reference as given; getImages() returns that same array, so changes through
     * either are shared.
     */
    public void setImages(String[] images) {
        this.images = images;
    }

    public int getId() {
        return id;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setEvaluates(List<ShopEvaluation2> evaluates) {
        this.evaluates = evaluates;
    }

    public int getKind() {
        return kind;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWechatUrl(String wechatUrl) {
        this.wechatUrl = wechatUrl;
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

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Shop getShop() {
        return shop;
    }

    public void setNeedScore(int needScore) {
        this.needScore = needScore;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getNeedScore() {
        return needScore;
    }

    public void setRewardScore(int rewardScore) {
        this.rewardScore = rewardScore;
    }

    public void setSoldCountStep(String soldCountStep) {
        this.soldCountStep = soldCountStep;
    }

    public int getRewardScore() {
        return rewardScore;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public void setDiscountStep(String discountStep) {
        this.discountStep = discountStep;
    }

    public String getTitle() {
        return title;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setPriceStep(String priceStep) {
        this.priceStep = priceStep;
    }

    public String getLogo() {
        return logo;
    }

    public void setSoldCount(int soldCount) {
        this.soldCount = soldCount;
    }

    public void setHopeShownTime(String hopeShownTime) {
        this.hopeShownTime = hopeShownTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public void setShownTime(String shownTime) {
        this.shownTime = shownTime;
    }

    public String getNotes() {
        return notes;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setOnLineTime(String onLineTime) {
        this.onLineTime = onLineTime;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public void setEvaluateCount(int evaluateCount) {
        this.evaluateCount = evaluateCount;
    }

    public void setOffLineTime(String offLineTime) {
        this.offLineTime = offLineTime;
    }

    public String getSoldCountStep() {
        return soldCountStep;
    }

    public void setEvaluateScore(int evaluateScore) {
        this.evaluateScore = evaluateScore;
    }

    public void setConsumeEndTime(String consumeEndTime) {
        this.consumeEndTime = consumeEndTime;
    }

    public String getDiscountStep() {
        return discountStep;
    }

    public void setSupported(int supported) {
        this.supported = supported;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getPriceStep() {
        return priceStep;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public int getSoldCount() {
        return soldCount;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getEvaluateCount() {
        return evaluateCount;
    }

    public int getEvaluateScore() {
        return evaluateScore;
    }

    public String[] getImages() {
        return images;
    }

    public String getOnLineTime() {
        return onLineTime;
    }

    public String getOffLineTime() {
        return offLineTime;
    }

    public String getConsumeEndTime() {
        return consumeEndTime;
    }

    @Override
    public String toString() {
        // The escapes are the same corner brackets other models write literally, e.g. 【5:title】. A
        // null title prints as null.
        return "\u3010" + id + ":" + title + "\u3011";
    }
}
