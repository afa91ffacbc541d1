/*
 * Opens the detail screen for a tapped entry in the per-user list, or shows a not-clickable toast
 * when its status is not 1.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.UserSession;
import app.model.YellowPage;
import app.util.AppHelper;

class MyListItemClickListener implements AdapterView.OnItemClickListener {
    final YellowPageMyListActivity activity;

    MyListItemClickListener(YellowPageMyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are one ahead of pageData indexes. For example, position 1 opens index 0 and
        // position 0 opens nothing.
        int index = position - 1;
        // Null items, position 0 and taps beyond the loaded entries are all ignored.
        if (activity.pageData.getItems() != null && index >= 0 && index < activity.pageData.getItems().size()) {
            YellowPage yellowPage = (YellowPage) activity.pageData.getItems().get(index);
            int status = yellowPage.getStatus();
            if (status != 1) {
                WCApplication.showToast("不可点击\n如有疑问,请联系我们");
            } else {
                AppHelper.trackEvent(activity, "YPToDetail");
                // True when UserSession.isUser accepts the list's cacheKey, so the detail screen
                // is told the entries belong to the signed-in user.
                boolean fromMyPublish = UserSession.getInstance().isUser(activity.pageData.cacheKey);
                Intent intent = new Intent(activity, YellowPageDetailActivity.class);
                intent.putExtra("yellowPageItem", yellowPage);
                // Entries opened from this list are never flagged as coming from favorites.
                intent.putExtra("fromFavorite", false);
                intent.putExtra("fromMyPublish", fromMyPublish);
                activity.startActivity(intent);
            }
        }
    }
}
