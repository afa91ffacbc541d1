/*
 * Opens the event detail screen for a tapped activity row, mapping list positions onto the club's
 * item list.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.ClubActivity;

class ClubDetailItemClickListener implements AdapterView.OnItemClickListener {
    final ClubDetailActivity activity;

    ClubDetailItemClickListener(ClubDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表前两项不是活动
        int index = position - 2;

        // Example: position 2 gives index 0, the first item; positions 0 and 1, a null item list,
        // or a position past the list's end are ignored.
        if (activity.club.getItems() == null || index < 0
                || index >= activity.club.getItems().size()) {
            return;
        }
        ClubActivity ca = (ClubActivity) activity.club.getItems().get(index);

        // 进入活动详情
        Intent intent = new Intent(activity, EventDetailActivity.class);
        intent.putExtra("eventId", ca.getId());
        intent.putExtra("fromType", 0);
        activity.startActivity(intent);
    }
}
