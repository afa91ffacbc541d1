/*
 * Builds a ShopItem from one JSON object in a single pass: scalar fields via JsonOpt, with the id
 * from key idd, then nested objects through their own parsers. The shop goes through
 * ShopParser.parseShop, each evaluates entry through CommentParser2 and share through
 * ShareInfoParser, each only when its key is present and not JSON null.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopItemParser {
    /**
     * Returns null for null input; a JSONException from a nested getJSONObject or getJSONArray,
     * such as when shop is a string, propagates and no partial item is returned.
     */
    public static ShopItem parse(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        ShopItem model = new ShopItem();
        model.setItemId(JsonOpt.optInt(json, "idd"));
        model.setStatus(JsonOpt.optInt(json, "status"));
        model.setKind(JsonOpt.optInt(json, "kind"));
        model.setPower(JsonOpt.optInt(json, "power"));
        model.setShopId(JsonOpt.optInt(json, "shopId"));
        if (!json.isNull("shop")) {
            model.setShop(ShopParser.parseShop(json.getJSONObject("shop")));
        }
        model.setShopPCategoryId(JsonOpt.optInt(json, "shopPCategoryId"));
        model.setShopCategoryId(JsonOpt.optInt(json, "shopCategoryId"));
        model.setShopItemCategoryId(JsonOpt.optInt(json, "shopItemCategoryId"));
        model.setRecommend(JsonOpt.optInt(json, "recommend"));
        model.setPosition(JsonOpt.optInt(json, "position"));
        model.setTitle(JsonOpt.optString(json, "title"));
        model.setPrice(JsonOpt.optInt(json, "price"));
        model.setSales(JsonOpt.optInt(json, "sales"));
        model.setOriginPrice(JsonOpt.optInt(json, "originPrice"));
        model.setSalesDesc(JsonOpt.optString(json, "salesDesc"));
        model.setDesc(JsonOpt.optString(json, "desc"));
        model.setLimitCount(JsonOpt.optInt(json, "limitCount"));
        model.setTotalCount(JsonOpt.optInt(json, "totalCount"));
        model.setSoldCount(JsonOpt.optInt(json, "soldCount"));
        model.setStartTime(JsonOpt.optString(json, "startTime"));
        model.setEndTime(JsonOpt.optString(json, "endTime"));
        model.setUpdateTime(JsonOpt.optString(json, "updateTime"));
        model.setAddTime(JsonOpt.optString(json, "addTime"));
        // images arrives as one string split on semicolons, so img1.jpg;img2.jpg becomes two
        // entries and a trailing semicolon adds none; an empty or null string leaves images null
        // rather than an empty array.
        String images = JsonOpt.optString(json, "images");
        if (images != null && images.length() > 0) {
            model.setImages(images.split(";"));
        }
        model.setCommentCount(JsonOpt.optInt(json, "commentCount"));
        model.setEvaluateCount(JsonOpt.optInt(json, "evaluateCount"));
        model.setFavoriteCount(JsonOpt.optInt(json, "favoriteCount"));
        model.setSupportCount(JsonOpt.optInt(json, "supportCount"));
        model.setViewCount(JsonOpt.optInt(json, "viewCount"));
        model.setFavorited(JsonOpt.optInt(json, "favorited"));
        model.setSupported(JsonOpt.optInt(json, "supported"));
        // Created before the key check so the item always gets a list, empty when evaluates is
        // missing or null.
        List<Comment2> evaluates = new ArrayList<Comment2>();
        if (!json.isNull("evaluates")) {
            JSONArray jsonArray = json.getJSONArray("evaluates");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                // getJSONObject throws if an element is not an object, which aborts the whole item
                // parse.
                JSONObject temp = jsonArray.getJSONObject(i);
                Comment2 comment = CommentParser2.parse(temp);
                evaluates.add(comment);
            }
        }
        model.setEvaluates(evaluates);
        
        if (!json.isNull("share")) {
            ShareInfo shareInfo = ShareInfoParser.parse(json.getJSONObject("share"));
            model.setShare(shareInfo);
        }
        return model;
    }
}
