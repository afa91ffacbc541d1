/*
 * Opens the category list screen for a tapped home menu item. The item's kind goes in as the
 * categoryId extra and its title as the title extra.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.MenuItem;
import app.util.FastClickUtils;

class HomeCategoryItemClickListener implements AdapterView.OnItemClickListener {
    final YellowPageHomeActivity activity;

    HomeCategoryItemClickListener(YellowPageHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps for which isFastClick returns true are dropped.
        if (!FastClickUtils.isFastClick()) {
            // Any failure in the block, such as the MenuItem cast throwing, is swallowed, and the
            // tap does nothing.
            try {
                MenuItem item = (MenuItem) activity.menuAdapter.getItem(position);
                Intent intent = new Intent(activity.getActivity(), YellowPageListActivity.class);
                intent.putExtra("categoryId", item.getKind());
                intent.putExtra("title", item.getTitle());
                activity.getActivity().startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
