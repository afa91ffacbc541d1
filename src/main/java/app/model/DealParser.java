/*
 * Fills a Deal supplied by the caller, or an instance of a subclass, with the shared deal fields
 * from a JSON object. It returns that same instance, which lets item parsers cast the result back
 * to their own type.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DealParser {

    public static Deal parseDeal(JSONObject jobj, final Deal deal) throws JSONException {
        if (jobj == null) {
            return null;
        }

        deal.setId(JsonOpt.optInt(jobj, "idd"));
        deal.setStatus(JsonOpt.optInt(jobj, "status"));
        deal.setPower(JsonOpt.optInt(jobj, "power"));
        deal.setSupplyOrDemand(JsonOpt.optInt(jobj, "supplyOrDemand"));

        deal.setUserId(JsonOpt.optInt(jobj, "userId"));
        // The nested user is parsed only when present and non-null; userId is read on its own
        // either way.
        if (!jobj.isNull("user")) {
            deal.setUser(UserParser.parseUser(jobj.getJSONObject("user")));
        }
        deal.setDealPerson(JsonOpt.optString(jobj, "dealPerson"));
        deal.setDealPhone(JsonOpt.optString(jobj, "dealPhone"));
        deal.setDesc(JsonOpt.optString(jobj, "desc"));

        deal.setImageCount(JsonOpt.optInt(jobj, "imageCount"));
        String images = JsonOpt.optString(jobj, "images");
        // Splitting happens only for a non-empty string; for example, "x.png;y.png" gives
        // ["x.png", "y.png"]. Otherwise images keeps its earlier value.
        if (images != null && images.length() > 0) {
            deal.setImages(images.split(";"));
        }

        deal.setAddress(JsonOpt.optString(jobj, "address"));
        deal.setLatitude(JsonOpt.optDouble(jobj, "latitude"));
        deal.setLongitude(JsonOpt.optDouble(jobj, "longitude"));
        deal.setCommentCount(JsonOpt.optInt(jobj, "commentCount"));
        deal.setFavorited(JsonOpt.optInt(jobj, "favorited"));

        deal.setUpdateTime(JsonOpt.optString(jobj, "updateTime"));
        deal.setAddTime(JsonOpt.optString(jobj, "addTime"));

        if (!jobj.isNull("share")) {
            deal.setShare(ShareInfoParser.parse(jobj.getJSONObject("share")));
        }

        return deal;
    }
}
