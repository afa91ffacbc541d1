/*
 * Converts one JSON object into a Shop. Scalar fields come from same-named keys through JsonOpt
 * and the id comes from "idd". Nested objects and arrays are handed to UserSession,
 * ShopItemParser, GoodsParser, CommentParser2 and ShareInfoParser. There is no catch here, so a
 * JSONException from getJSONObject or getJSONArray, raised when a key holds the wrong type,
 * reaches the caller; UserParser calls this method inside its own try block.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopParser {

    public static Shop parseShop(JSONObject json) throws JSONException {

        // A null object gives null rather than an empty Shop.
        if (json == null) {
            return null;
        }

        Shop item = new Shop();
        item.setId(JsonOpt.optInt(json, "idd"));
        item.setStatus(JsonOpt.optInt(json, "status"));
        item.setPower(JsonOpt.optInt(json, "power"));
        item.setCategoryId(JsonOpt.optInt(json, "categoryId"));
        item.setPCategoryId(JsonOpt.optInt(json, "pCategoryId"));
        item.setAreaId(JsonOpt.optInt(json, "areaId"));
        item.setMarketId(JsonOpt.optInt(json, "marketId"));
        item.setVip(JsonOpt.optInt(json, "vip"));
        item.setUserId(JsonOpt.optInt(json, "userId"));
        // isNull covers both a missing key and an explicit JSON null. The fresh UserSession serves
        // only as a parser: its parseUser sets fields on that temporary object, and only the
        // returned User2 is kept on the Shop.
        if (!json.isNull("user")) {
            UserSession session = new UserSession();
            item.setUser(session.parseUser(json.getJSONObject("user")));
        }
        item.setName(JsonOpt.optString(json, "name"));
        item.setContacts(JsonOpt.optString(json, "contacts"));
        item.setBusinessHours(JsonOpt.optString(json, "businessHours"));
        item.setBrief(JsonOpt.optString(json, "brief"));
        item.setLogo(JsonOpt.optString(json, "logo"));
        item.setMappin(JsonOpt.optString(json, "mappin"));
        item.setValidLicense(JsonOpt.optInt(json, "validLicense"));
        item.setLicense1(JsonOpt.optString(json, "license1"));
        item.setLicense2(JsonOpt.optString(json, "license2"));
        item.setDesc(JsonOpt.optString(json, "desc"));
        item.setEntity(JsonOpt.optInt(json, "entity"));
        item.setAddress(JsonOpt.optString(json, "address"));
        item.setLatitude(JsonOpt.optDouble(json, "latitude"));
        item.setLongitude(JsonOpt.optDouble(json, "longitude"));
        item.setUpdateTime(JsonOpt.optString(json, "updateTime"));
        item.setAddTime(JsonOpt.optString(json, "addTime"));
        item.setCommentCount(JsonOpt.optInt(json, "commentCount"));

        // Images arrive as one semicolon-separated string, so "a.png;b.png" becomes two entries,
        // and String.split adds no empty entry for a trailing semicolon. A null or empty string
        // leaves images unset.
        String images = JsonOpt.optString(json, "images");
        if (images != null && images.length() > 0) {
            item.setImages(images.split(";"));
        }

        item.setEvaluateCount(JsonOpt.optInt(json, "evaluateCount"));
        item.setFavoriteCount(JsonOpt.optInt(json, "favoriteCount"));
        item.setSupportCount(JsonOpt.optInt(json, "supportCount"));
        item.setViewCount(JsonOpt.optInt(json, "viewCount"));
        item.setFavorited(JsonOpt.optInt(json, "favorited"));
        item.setSupported(JsonOpt.optInt(json, "supported"));
        item.setNotice(JsonOpt.optString(json, "notice"));

        if (!json.isNull("sales")) {
            item.setSales(ShopItemParser.parse(json.getJSONObject("sales")));
        }

        if (!json.isNull("welfare0YuanSales")) {
            item.setWelfare0YuanSales(GoodsParser.parse(json.getJSONObject("welfare0YuanSales")));
        }

        if (!json.isNull("welfareTuanGou")) {
            item.setWelfareTuanGou(GoodsParser.parse(json.getJSONObject("welfareTuanGou")));
        }

        // The list is created before the check so setShopItems always receives a list, which is
        // empty when the key is missing or null.
        List<ShopItem> shopItems = new ArrayList<ShopItem>();
        if (!json.isNull("shopItems")) {
            JSONArray shopItemsJsonArray = json.getJSONArray("shopItems");
            for (int i = 0, size = shopItemsJsonArray.length(); i < size; i++) {
                shopItems.add(ShopItemParser.parse(shopItemsJsonArray.getJSONObject(i)));
            }
        }
        item.setShopItems(shopItems);
        // Read separately from the array, so it need not match shopItems.size().
        item.setShopItemsTotal(JsonOpt.optInt(json, "shopItemsTotal"));

        // Follows the same pattern as shopItems: the result is always a list, with one Comment2
        // per array element, in order.
        List<Comment2> evaluates = new ArrayList<Comment2>();
        if (!json.isNull("evaluates")) {
            JSONArray matchEvaluateJsonArray = json.getJSONArray("evaluates");
            for (int i = 0, size = matchEvaluateJsonArray.length(); i < size; i++) {
                evaluates.add(CommentParser2.parse(matchEvaluateJsonArray.getJSONObject(i)));
            }
        }
        item.setEvaluates(evaluates);


        if (!json.isNull("share")) {
            item.setShare(ShareInfoParser.parse(json.getJSONObject("share")));
        }

        return item;
    }
}
