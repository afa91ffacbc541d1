/*
 * A serializable shop product as the server describes it: ids, status and kind codes, category
 * ids, title, prices, sales and stock counts, start and end times, images, interaction counts,
 * favorited and supported flags, embedded evaluations and share data. ShopItemParser fills it from
 * one JSON object, including the nested Shop, the evaluations list and the ShareInfo. Times stay
 * as server strings and prices as ints; no field is checked or derived in this class.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商品
 */
public class ShopItem implements Serializable {
    /**
     * ShopItemParser reads this from the JSON key idd, not itemId.
     */
    private int itemId;
    private int status;
    private int kind;
    private int power;
    private int shopId;
    /**
     * Set only when the JSON has a non-null shop object; shopId is set either way, so shop may be
     * null while shopId is nonzero.
     */
    private Shop shop;
    private int shopPCategoryId;
    private int shopCategoryId;
    private int shopItemCategoryId;
    private int recommend;
    private int position;
    private String title;
    /**
     * price, sales and originPrice are ints with no unit conversion here; the getters return
     * exactly what the parser stored.
     */
    private int price;
    private int sales;
    private int originPrice;
    private String salesDesc;
    private String desc;
    /**
     * limitCount, totalCount and soldCount are stored as sent; nothing here derives remaining
     * stock from them.
     */
    private int limitCount;
    private int totalCount;
    private int soldCount;
    /**
     * Start, end, update and add times are kept as raw strings; no parsing or ordering check
     * happens in this class.
     */
    private String startTime;
    private String endTime;
    private String updateTime;
    private String addTime;
    /**
     * Split from one semicolon-separated string, so a;b;c gives three entries; stays null when
     * that string is empty or missing, so callers must check for null before use.
     */
    private String[] images;
    private int commentCount;
    private int evaluateCount;
    private int favoriteCount;
    private int supportCount;
    private int viewCount;
    /**
     * favorited and supported are int flags as sent, not booleans.
     */
    private int favorited;
    private int supported;
    /**
     * After ShopItemParser runs this is never null: it always sets a list, empty when evaluates is
     * absent or null.
     */
    private List<Comment2> evaluates;
    /**
     * Null when the JSON has no non-null share object.
     */
    private ShareInfo share;

    public ShareInfo getShare() {
        return share;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setShare(ShareInfo shareInfo) {
        this.share = shareInfo;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEvaluates(List<Comment2> evaluates) {
        this.evaluates = evaluates;
    }

    /**
     * The array itself is stored, not copied, so later changes by the caller show through
     * getImages.
     */
    public void setImages(String[] images) {
        this.images = images;
    }

    public int getItemId() {
        return itemId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSalesDesc(String salesDesc) {
        this.salesDesc = salesDesc;
    }

    public int getStatus() {
        return status;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getKind() {
        return kind;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShopPCategoryId(int shopPCategoryId) {
        this.shopPCategoryId = shopPCategoryId;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getTitle() {
        return title;
    }

    public void setShopCategoryId(int shopCategoryId) {
        this.shopCategoryId = shopCategoryId;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getPrice() {
        return price;
    }

    public void setShopItemCategoryId(int shopItemCategoryId) {
        this.shopItemCategoryId = shopItemCategoryId;
    }

    public int getSales() {
        return sales;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public int getOriginPrice() {
        return originPrice;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDesc() {
        return desc;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setOriginPrice(int originPrice) {
        this.originPrice = originPrice;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public String[] getImages() {
        return images;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setSoldCount(int soldCount) {
        this.soldCount = soldCount;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public void setEvaluateCount(int evaluateCount) {
        this.evaluateCount = evaluateCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getFavorited() {
        return favorited;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public int getSupported() {
        return supported;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setFavorited(int favorited) {
        this.favorited = favorited;
    }

    public void setSupported(int supported) {
        this.supported = supported;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    @Override
    public String toString() {
        // Item 9 titled Tea prints 【9:Tea】; a null title is appended as the text null.
        StringBuilder sb = new StringBuilder();
        sb.append("【");
        sb.append(this.itemId);
        sb.append(":");
        sb.append(this.title);
        sb.append("】");
        return sb.toString();
    }

}
