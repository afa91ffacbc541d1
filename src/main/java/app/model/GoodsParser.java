/*
 * Turns one JSON object into a Goods. Scalar fields are read through JsonOpt, while the nested
 * shop, users, evaluates and share go through their own parsers, and the logo is merged into the
 * front of the image list. Nested objects and arrays are read only when their key is present and
 * not JSON null. A present value of the wrong type throws JSONException, which propagates to the
 * caller.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsParser {

    public static Goods parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        Goods goods = new Goods();
        // The record id comes from the key idd.
        goods.setId(JsonOpt.optInt(jsonObject, "idd"));
        goods.setKind(JsonOpt.optInt(jsonObject, "kind"));
        goods.setStatus(JsonOpt.optInt(jsonObject, "status"));
        goods.setPower(JsonOpt.optInt(jsonObject, "power"));
        goods.setShopId(JsonOpt.optInt(jsonObject, "shopId"));
        if (!jsonObject.isNull("shop")) {
            // Without a shop object the field stays null even though shopId was set above.
            goods.setShop(ShopParser.parseShop(jsonObject.getJSONObject("shop")));
        }
        goods.setNeedScore(JsonOpt.optInt(jsonObject, "needScore"));
        goods.setRewardScore(JsonOpt.optInt(jsonObject, "rewardScore"));
        goods.setTitle(JsonOpt.optString(jsonObject, "title"));
        goods.setLogo(JsonOpt.optString(jsonObject, "logo"));
        goods.setWechatUrl(JsonOpt.optString(jsonObject, "wechatUrl"));
        goods.setDesc(JsonOpt.optString(jsonObject, "desc"));
        goods.setNotes(JsonOpt.optString(jsonObject, "notes"));
        goods.setPrice(JsonOpt.optString(jsonObject, "price"));
        goods.setSoldCountStep(JsonOpt.optString(jsonObject, "soldCountStep"));
        goods.setDiscountStep(JsonOpt.optString(jsonObject, "discountStep"));
        goods.setPriceStep(JsonOpt.optString(jsonObject, "priceStep"));
        goods.setOriginPrice(JsonOpt.optString(jsonObject, "originPrice"));
        goods.setLimitCount(JsonOpt.optInt(jsonObject, "limitCount"));
        goods.setTotalCount(JsonOpt.optInt(jsonObject, "totalCount"));
        goods.setSoldCount(JsonOpt.optInt(jsonObject, "soldCount"));
        goods.setSupportCount(JsonOpt.optInt(jsonObject, "supportCount"));
        goods.setViewCount(JsonOpt.optInt(jsonObject, "viewCount"));
        goods.setEvaluateCount(JsonOpt.optInt(jsonObject, "evaluateCount"));
        goods.setEvaluateScore(JsonOpt.optInt(jsonObject, "evaluateScore"));
        String images = JsonOpt.optString(jsonObject, "images");
        // Normalises an absent images value so the merge below only has to test length.
        if (images == null) images = "";
        // The logo goes first. For example, logo L with images "a;b" gives "L;a;b", then [L, a,
        // b]; logo L with no images gives [L]; no logo keeps images as they are.
        if (goods.getLogo() != null && goods.getLogo().length() > 0) {
            if (images != null && images.length() > 0) {
                images = goods.getLogo() + ";" + images;
            } else {
                images = goods.getLogo();
            }
        }
        // When both logo and images are empty, images stays null rather than becoming an empty
        // array.
        if (images != null && images.length() > 0) {
            goods.setImages(images.split(";"));
        }
        goods.setHopeShownTime(JsonOpt.optString(jsonObject, "hopeShownTime"));
        goods.setShownTime(JsonOpt.optString(jsonObject, "shownTime"));
        goods.setOnLineTime(JsonOpt.optString(jsonObject, "onLineTime"));
        goods.setOffLineTime(JsonOpt.optString(jsonObject, "offLineTime"));
        goods.setConsumeEndTime(JsonOpt.optString(jsonObject, "consumeEndTime"));
        goods.setUpdateTime(JsonOpt.optString(jsonObject, "updateTime"));
        goods.setAddTime(JsonOpt.optString(jsonObject, "addTime"));
        goods.setCurrentTime(JsonOpt.optString(jsonObject, "currentTime"));
        goods.setSupported(JsonOpt.optInt(jsonObject, "supported"));
        //用户列表
        List<User2> users = new ArrayList<>();
        if (!jsonObject.isNull("users")) {
            JSONArray jsonArray = jsonObject.getJSONArray("users");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // Each entry gets its own UserSession, and entries keep array order.
                User2 user = new UserSession().parseUser(jsonArray.getJSONObject(i));
                users.add(user);
            }
        }
        goods.setUsers(users);
        //点评列表
        List<ShopEvaluation2> evaluates = new ArrayList<>();
        if (!jsonObject.isNull("evaluates")) {
            JSONArray jsonArray = jsonObject.getJSONArray("evaluates");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // getJSONObject throws on a non-object element instead of returning null, and
                // EvaluateParser returns null only for null input, so the list holds no nulls.
                ShopEvaluation2 evaluate = EvaluateParser.parse(jsonArray.getJSONObject(i));
                evaluates.add(evaluate);
            }
        }
        goods.setEvaluates(evaluates);
        //分享内容
        if (!jsonObject.isNull("share")) {
            // Share stays null when the key is absent or JSON null.
            goods.setShare(ShareInfoParser.parse(jsonObject.getJSONObject("share")));
        }
        return goods;
    }
}
