/*
 * Opens club detail for a tapped club, passing the item's id as clubId.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.Post2;

class ClubListItemClickListener implements AdapterView.OnItemClickListener {

    final ClubListActivity activity;

    ClubListItemClickListener(ClubListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions run one ahead of the items, so position 1 reads item 0; a null list or an
        // index outside 0 to size-1 returns without action.
        int fixedPosition = position - 1;
        if (activity.clubData.getItems() == null) {
            return;
        }
        if(fixedPosition < 0 || fixedPosition >= activity.clubData.getItems().size()) {
            return;
        }
        Post2 item = activity.clubData.getItems().get(fixedPosition);
        Intent intent = new Intent();
        intent.setClass(activity, ClubDetailActivity.class);
        intent.putExtra("clubId", item.getId());
        activity.startActivity(intent);
    }

}
