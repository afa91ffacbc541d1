/*
 * Opens club detail for a tapped entry in the user's club list, sending the entry's id as clubId.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.Post2;

class ClubMyListItemClickListener implements AdapterView.OnItemClickListener {

    final ClubMyListActivity activity;

    ClubMyListItemClickListener(ClubMyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Data rows start one position in, so position 1 is item 0; taps outside the item range or
        // on a null list do nothing.
        int fixedPosition = position - 1;
        if (activity.clubListData.getItems() == null) {
            return;
        }
        if(fixedPosition < 0 || fixedPosition >= activity.clubListData.getItems().size()) {
            return;
        }
        Post2 item = activity.clubListData.getItems().get(fixedPosition);
        Intent intent = new Intent();
        intent.setClass(activity, ClubDetailActivity.class);
        intent.putExtra("clubId", item.getId());
        activity.startActivity(intent);
    }

}
