/*
 * Builds a DealEntry in two steps: DealRecordParser first fills the record fields into a new
 * DealEntry, then the nested dealItem is decoded and marked as favorited.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  DealEntry Parser
 *
 */
public class DealEntryParser {
    public static DealEntry parseDealEntry(JSONObject json_readone) throws JSONException {
        // DealRecord
        if (json_readone == null) {
            return null;
        }

        DealEntry dealEntry = (DealEntry) DealRecordParser.parseDealRecord(json_readone, new DealEntry());
        if (!json_readone.isNull("dealItem")) {
            JSONObject json_dealItem = json_readone.getJSONObject("dealItem");
            DealCategory dealItem= DealCategoryParser.parseDealCategory(json_dealItem);
            dealEntry.setDealItem(dealItem);
        }
        // Runs only when a dealItem was decoded. An entry without one comes back with a null item
        // and no flag set.
        if (dealEntry.getDealItem() != null) {
            dealEntry.getDealItem().setFavorited(1); // 为发出请求的用户收藏；
        }
        return dealEntry;

    }
}
