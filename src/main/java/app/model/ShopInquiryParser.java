/*
 * Turns one JSON object into a ShopInquiry, copying ints and strings from same-named keys and the
 * id from "idd", and parsing a nested user when one is present; a null object gives null.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopInquiryParser {

    public static ShopInquiry parseShopInquiry(JSONObject json) throws JSONException {

        if (json == null) {
            return null;
        }

        ShopInquiry item = new ShopInquiry();
        item.setId(JsonOpt.optInt(json, "idd"));
        item.setKind(JsonOpt.optInt(json, "kind"));
        item.setShopId(JsonOpt.optInt(json, "shopId"));
        item.setPosition(JsonOpt.optInt(json, "position"));
        item.setUserId(JsonOpt.optInt(json, "userId"));
        // isNull is true for a missing key as well as for JSON null, so either case skips user
        // parsing; a throwaway UserSession does the parse and leaves the shared instance
        // untouched.
        if (!json.isNull("user")) {
            UserSession session = new UserSession();
            item.setUser(session.parseUser(json.getJSONObject("user")));
        }
        item.setName(JsonOpt.optString(json, "name"));
        item.setPhone(JsonOpt.optString(json, "phone"));
        item.setDesc(JsonOpt.optString(json, "desc"));
        item.setAddTime(JsonOpt.optString(json, "addTime"));
        return item;
    }
}
