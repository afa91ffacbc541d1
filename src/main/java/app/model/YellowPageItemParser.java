/*
 * Builds a YellowPageItem and its nested YellowPage from one JSON object; a null object gives
 * null.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class YellowPageItemParser {

    public static YellowPageItem parse(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        YellowPageItem yellowPageItem = new YellowPageItem();
        yellowPageItem.setId(JsonOpt.optInt(jsonObject, "idd"));
        yellowPageItem.setYellowPageId(JsonOpt.optInt(jsonObject, "yellowPageId"));
        if (!jsonObject.isNull("yellowPage")) {
            yellowPageItem.setYellowPage(YellowPageParser.parse(jsonObject.getJSONObject("yellowPage")));
        }
        yellowPageItem.setAddTime(JsonOpt.optString(jsonObject, "addTime"));
        // Overrides whatever favorited the nested JSON gave, so every embedded page reads as 1. It
        // must run after the nested parse, because that parse sets favorited from the JSON.
        if (yellowPageItem.getYellowPage() != null) {
            yellowPageItem.getYellowPage().setFavorited(1);
        }
        return yellowPageItem;
    }
}
