/*
 * Builds a YellowPage from one JSON object. Scalars are read through JsonOpt and the coordinates
 * through optDouble, while the user goes through the static UserParser and the share info through
 * ShareInfoParser.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class YellowPageParser {

    public static YellowPage parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        YellowPage yellowPage = new YellowPage();
        // The id comes from the key idd.
        yellowPage.setId(JsonOpt.optInt(jsonObject, "idd"));
        yellowPage.setStatus(JsonOpt.optInt(jsonObject, "status"));
        yellowPage.setPower(JsonOpt.optInt(jsonObject, "power"));
        yellowPage.setCategoryId(JsonOpt.optInt(jsonObject, "categoryId"));
        yellowPage.setUserId(JsonOpt.optInt(jsonObject, "userId"));
        // The user is parsed by the static UserParser rather than a new UserSession as in the
        // other parsers here.
        if (!jsonObject.isNull("user")) {
            yellowPage.setUser(UserParser.parseUser(jsonObject.getJSONObject("user")));
        }
        yellowPage.setShopId(JsonOpt.optInt(jsonObject, "shopId"));
        yellowPage.setAreaId(JsonOpt.optInt(jsonObject, "areaId"));
        yellowPage.setName(JsonOpt.optString(jsonObject, "name"));
        yellowPage.setPhone(JsonOpt.optString(jsonObject, "phone"));
        yellowPage.setDesc(JsonOpt.optString(jsonObject, "desc"));
        yellowPage.setAddress(JsonOpt.optString(jsonObject, "address"));
        yellowPage.setLatitude(JsonOpt.optDouble(jsonObject, "latitude"));
        yellowPage.setLongitude(JsonOpt.optDouble(jsonObject, "longitude"));
        yellowPage.setCommentCount(JsonOpt.optInt(jsonObject, "commentCount"));
        yellowPage.setUpdateTime(JsonOpt.optString(jsonObject, "updateTime"));
        yellowPage.setAddTime(JsonOpt.optString(jsonObject, "addTime"));
        // Favorited is taken from the JSON here; YellowPageItemParser overwrites it with 1 for
        // pages nested in an item.
        yellowPage.setFavorited(JsonOpt.optInt(jsonObject, "favorited"));
        //分享内容
        if (!jsonObject.isNull("share")) {
            // Share stays null when the key is absent or JSON null.
            yellowPage.setShare(ShareInfoParser.parse(jsonObject.getJSONObject("share")));
        }
        return yellowPage;
    }
}
