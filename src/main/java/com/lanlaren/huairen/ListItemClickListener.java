/*
 * Opens the detail screen for a tapped entry in a category list, or shows a not-clickable toast
 * when the entry's status is not 1.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.YellowPage;
import app.util.AppHelper;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final YellowPageListActivity activity;

    ListItemClickListener(YellowPageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one ahead of listData indexes, so position 0 never maps to an entry.
        // For example, tapping position 3 opens index 2.
        int index = position - 1;
        // Taps are ignored when items are null, when position 0 is tapped, or when the tap falls
        // past the loaded data.
        if (activity.listData.getItems() != null && index >= 0 && index < activity.listData.getItems().size()) {
            YellowPage yellowPage = (YellowPage) activity.listData.getItems().get(index);
            int status = yellowPage.getStatus();
            if (status != 1) {
                WCApplication.showToast("不可点击\n如有疑问,请联系我们");
            } else {
                // Only entries that can be opened are logged with the YPToDetail event before
                // launch.
                AppHelper.trackEvent(activity, "YPToDetail");
                Intent intent = new Intent(activity, YellowPageDetailActivity.class);
                intent.putExtra("yellowPageItem", yellowPage);
                // Both origin flags are false for entries opened from this list.
                intent.putExtra("fromFavorite", false);
                intent.putExtra("fromMyPublish", false);
                activity.startActivity(intent);
            }
        }
    }
}
