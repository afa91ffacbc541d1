/*
 * Builds a DealCategory in two steps: DealParser first fills the Deal fields into a fresh
 * DealCategory, then the category fields are added from the same JSON object.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  DealCategory Parser
 *
 */
public class DealCategoryParser {

    /**
     *  decode JSONObject to deal
     * @param json_deal input
     * @return Deal
     * @throws JSONException
     */
    public static DealCategory parseDealCategory(JSONObject json_deal) throws JSONException {
        // Null input gives null.
        if (json_deal == null) {
            return null;
        }

        // Deal
        final DealCategory deal = (DealCategory) DealParser.parseDeal(json_deal, new DealCategory());

        // These setters run after DealParser has filled the Deal part of the same object.
        deal.setTitle(JsonOpt.optString(json_deal, "title"));
        deal.setCategoryId(JsonOpt.optInt(json_deal, "categoryId")); // 自身分类ID
        // The parent id comes from the key pCategoryId.
        deal.setParentCategoryId(JsonOpt.optInt(json_deal, "pCategoryId"));
        deal.setNewOldPercent(JsonOpt.optInt(json_deal, "newOldPercent"));
        deal.setPriceType(JsonOpt.optInt(json_deal, "priceType"));
        deal.setPrice(JsonOpt.optString(json_deal, "price"));

        return deal;
    }
}
