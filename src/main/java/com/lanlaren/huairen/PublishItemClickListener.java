/*
 * Opens the detail screen for a tapped entry among the user's own posts, or shows a not-clickable
 * toast when its status is not 1.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.YellowPage;

class PublishItemClickListener implements AdapterView.OnItemClickListener {
    final YellowPageMyPublishActivity activity;

    PublishItemClickListener(YellowPageMyPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are one ahead of model indexes. For example, position 2 opens index 1 and
        // position 0 maps to nothing.
        int index = position - 1;
        // Taps are ignored when items are null or the index falls outside the loaded items.
        if (activity.model.getItems() != null && index >= 0 && index < activity.model.getItems().size()) {
            YellowPage yellowPage = (YellowPage) activity.model.getItems().get(index);
            int status = yellowPage.getStatus();
            if (status != 1) {
                WCApplication.showToast("不可点击\n如有疑问,请联系我们");
            } else {
                // Unlike the other lists, no YPToDetail event is logged here, and the intent is
                // built from the host activity.
                Intent intent = new Intent(activity.getActivity(), YellowPageDetailActivity.class);
                intent.putExtra("yellowPageItem", yellowPage);
                intent.putExtra("fromFavorite", false);
                // Always true here, since every entry in this list is one of the user's own posts.
                intent.putExtra("fromMyPublish", true);
                activity.getActivity().startActivity(intent);
            }
        }
    }
}
