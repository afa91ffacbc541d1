/*
 * Runs after a deal has been created. It parses the item JSON into a Deal with the parser matching
 * the activity's dealKind and opens DealDetailActivity for that deal. It then calls
 * onCreateSuccess on the creating activity. The dialog button index is ignored.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;

import app.model.CarDealItemParser;
import app.model.Deal;
import app.model.DealCategoryParser;
import app.model.HouseDealItemParser;
import app.model.JobInfoParser;

import org.json.JSONException;
import org.json.JSONObject;

class DealCreateSubmitListener implements DialogInterface.OnClickListener {

    final DealCreateActivity.CreateDealCallback parent;
    private final JSONObject itemJson;

    DealCreateSubmitListener(DealCreateActivity.CreateDealCallback parent, JSONObject itemJson) {
        this.parent = parent;
        this.itemJson = itemJson;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            Deal newPostDeal = null;
            // Kinds 2, 1, 3 and 5 each have their own parser. Any other kind leaves newPostDeal
            // null, and the detail screen is still started with a null dealItem.
            switch (parent.activity.dealKind) {
                case 2:
                    newPostDeal = HouseDealItemParser.parseHouseDealItem(itemJson);
                    break;
                case 1:
                    newPostDeal = DealCategoryParser.parseDealCategory(itemJson);
                    break;
                case 3:
                    newPostDeal = JobInfoParser.parseJobInfo(itemJson);
                    break;
                case 5:
                    newPostDeal = CarDealItemParser.parseCarDealItem(itemJson);
                    break;
                default:
                    break;
            }

            Intent intent = new Intent(parent.activity, DealDetailActivity.class);
            intent.putExtra("dealItem", newPostDeal);
            intent.putExtra("dealKind", parent.activity.dealKind);
            // Both source flags are false, the same values the home list sends when opening a
            // deal.
            intent.putExtra("fromFavorite", false);
            intent.putExtra("fromMyPublish", false);
            parent.activity.startActivity(intent);
        } catch (JSONException e) {

        }

        // This call sits after the try block, so it runs both when parsing succeeds and when it
        // throws JSONException. In the failure case no detail screen is started.
        parent.activity.onCreateSuccess();

    }
}
