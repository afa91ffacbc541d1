/*
 * Holds one record that links to a shop item, by itemId and, when the JSON sent it, as a decoded
 * ShopItem, along with a type and an add time. It carries its own static parser, which fills a new
 * instance from JSON and hands the nested item to ShopItemParser.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  ItemRecord
 *
 */
public class ItemRecord implements Serializable {

    private int id;
    private int type; // 类型
    private int itemId; // 商品ID
    private ShopItem item; // 商品
    private String addTime;

    public ItemRecord() {
    }

    /**
     * Unlike the separate parser classes, this method does not check for a null argument before
     * using it.
     */
    public static ItemRecord parseItemRecord(JSONObject json_itemRecord) throws JSONException {
        final ItemRecord entry = new ItemRecord();
        entry.setId(JsonOpt.optInt(json_itemRecord, "idd"));
        entry.setType(JsonOpt.optInt(json_itemRecord, "type"));
        entry.setItemId(JsonOpt.optInt(json_itemRecord, "itemId"));

        // An absent or JSON null item leaves item null, while itemId still holds the value from
        // its own key.
        if (!json_itemRecord.isNull("item")) {
            JSONObject json_item = json_itemRecord.getJSONObject("item");
            ShopItem item = ShopItemParser.parse(json_item);
            entry.setItem(item);
        }

        entry.setAddTime(JsonOpt.optString(json_itemRecord, "addTime"));
        return entry;
    }

    public int getItemId() {
        return itemId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItem(ShopItem item) {
        this.item = item;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public ShopItem getItem() {
        return item;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }
}
