/*
 * A serializable record tying a type code and add time to a shop, with its own static parse that
 * reads idd, type, shopId, an optional nested shop and addTime from JSON. Only shop and shopId are
 * read back in this class.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopRecord implements Serializable {
    /**
     * 记录id
     */
    private int recordId;
    private int type;
    private int shopId;
    private Shop shop;
    private String addTime;

    /**
     * The nested shop goes through ShopParser.parseShop only when the key is present and not JSON
     * null, so shop may be null while shopId is set; a non-object shop value throws JSONException
     * to the caller.
     */
    public static ShopRecord parse(JSONObject json) throws JSONException {
        ShopRecord record = new ShopRecord();
        record.setRecordId(JsonOpt.optInt(json, "idd"));
        record.setType(JsonOpt.optInt(json, "type"));
        record.setShopId(JsonOpt.optInt(json, "shopId"));
        if (!json.isNull("shop")) {
            record.setShop(ShopParser.parseShop(json.getJSONObject("shop")));
        }
        record.setAddTime(JsonOpt.optString(json, "addTime"));
        return record;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public int getShopId() {
        return shopId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public Shop getShop() {
        return shop;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
