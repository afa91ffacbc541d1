/*
 * Opens the detail screen for a tapped recommended item. The tap position is shifted down by one
 * and checked against the activity's loaded list. Items whose status is not 0 only show an
 * off-shelf toast. For the rest, the item's kind picks which detail screen opens.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.ShopItem;
import app.util.AppHelper;

class ItemRecommendItemClickListener implements AdapterView.OnItemClickListener {

    ItemRecommendItemClickListener(final ItemRecommendActivity activity) {
        this.activity = activity;
    }

    final ItemRecommendActivity activity;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Position 0 is a row ahead of the data. Tapping position 3 reads list index 2, while
        // position 0 becomes -1 and is rejected below.
        position = position - 1;

        // The check also covers a list that has not been loaded yet and taps on rows after the
        // last item.
        if (this.activity.recommendData.getItems() == null
                || position < 0 || position >= this.activity.recommendData.getItems().size()) {
            return;
        }

        ShopItem item = (ShopItem) this.activity.recommendData.getItems().get(position);
        // Any nonzero status counts as removed from sale, and no detail screen opens.
        if (item.getStatus() != 0) {
            WCApplication.showToast("该商品已下架");
            // 已下架
            return;
        }

        // The event is logged only for items still on sale, after both checks have passed.
        AppHelper.trackEvent(this.activity, "DazheToDetail");
        Intent intent;

        // Kind 1 passes the shop user (0 without a shop), shop and item ids. Every other
        // kind opens sales detail with the shop id only.
        if (item.getKind() == 1) {
            intent = new Intent(activity, ShopItemDetailActivity.class);
            intent.putExtra("showNaviRightShop", true);
            intent.putExtra("isOwner", false);
            intent.putExtra("shopUserId", item.getShop() != null ? item.getShop().getUserId() : 0);
            intent.putExtra("shopId", item.getShopId());
            intent.putExtra("itemId", item.getItemId());
        } else {
            intent = new Intent(activity, ShopSalesDetailActivity.class);
            intent.putExtra("showNaviRightShop", true);
            intent.putExtra("shopId", item.getShopId());
        }
        this.activity.startActivity(intent);
    }
}
