/*
 * Handles taps on the favorites list. It turns the row position into an index into the activity's
 * favoriteData items, takes the listing out of the tapped YellowPageItem, and then either shows a
 * toast or starts YellowPageDetailActivity with the listing and two source flags as extras. The
 * items are read again on every tap, so a tap sees whatever pages have been loaded up to that
 * point.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.YellowPage;
import app.model.YellowPageItem;

/**
 * Opens the detail page for a tapped favorite.
 */
class YellowPageFavoriteItemClickListener implements AdapterView.OnItemClickListener {
    final YellowPageMyFavoriteActivity activity;

    YellowPageFavoriteItemClickListener(YellowPageMyFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are one ahead of item indexes; position 0 maps to no item.
        int index = position - 1;
        // Taps outside the loaded items, or before any items exist, are ignored.
        if (activity.favoriteData.getItems() != null && index >= 0 && index < activity.favoriteData.getItems().size()) {
            // Favorite rows wrap the listing, so it is unwrapped before the status check.
            YellowPage yellowPage = ((YellowPageItem) activity.favoriteData.getItems().get(index)).getYellowPage();
            int status = yellowPage.getStatus();
            // Only status 1 opens the detail page.
            if (status != 1) {
                WCApplication.showToast("不可点击\n如有疑问,请联系我们");
            } else {
                // For example, a tap at position 3 reads item 2, which is the third favorite.
                Intent intent = new Intent(activity.getActivity(), YellowPageDetailActivity.class);
                intent.putExtra("yellowPageItem", yellowPage);
                // Marks the detail page as opened from favorites.
                intent.putExtra("fromFavorite", true);
                // Both source flags are always sent, so the detail page gets an explicit value for
                // each of them.
                intent.putExtra("fromMyPublish", false);
                activity.getActivity().startActivity(intent);
            }
        }
    }
}
