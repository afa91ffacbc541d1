/*
 * Opens the shop list for a tapped category menu item, passing the item's kind as pCategoryId and
 * its title as title.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.MenuItem;
import app.util.FastClickUtils;

class ShopHomeCategoryClickListener implements AdapterView.OnItemClickListener {
    final ShopHomeActivity activity;

    ShopHomeCategoryClickListener(ShopHomeActivity act) {
        activity = act;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!FastClickUtils.isFastClick()) {
            // Any exception here, such as an item that is not a MenuItem, is swallowed, so a bad
            // tap simply does nothing.
            try {
                MenuItem item = (MenuItem) activity.menuAdapter.getItem(position);

                Intent intent = new Intent(activity, ShopsListActivity.class);
                intent.putExtra("pCategoryId", item.getKind());
                intent.putExtra("title", item.getTitle());
                activity.startActivity(intent);
            } catch (Exception e) {
                // do nothing
            }
        }
    }
}
