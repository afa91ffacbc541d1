/*
 * Opens the target of a tapped application message. Kind 1 goes to club detail with the item's
 * object id as clubId, kind 3 goes to event detail with it as eventId, and other kinds do nothing.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.MessageItem;

class ClubEventMyApplyForMemberItemClickListener implements AdapterView.OnItemClickListener {

    final ClubEventMyApplyForMemberActivity activity;

    ClubEventMyApplyForMemberItemClickListener(ClubEventMyApplyForMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One row sits ahead of the data, so position 1 reads item 0; a null list or an
        // out-of-range position returns without action.
        int fixedPosition = position - 1;
        if (activity.applyList.getItems() == null) {
            return;
        }
        if(fixedPosition < 0 || fixedPosition >= activity.applyList.getItems().size()) {
            return;
        }
        MessageItem item = activity.applyList.getItems().get(fixedPosition);
        // The same getObjectId value is sent under a different extra key for each kind.
        switch (item.getKind()) {
            case 1: {
                Intent intent = new Intent();
                intent.setClass(activity, ClubDetailActivity.class);
                intent.putExtra("clubId", item.getObjectId());
                activity.startActivity(intent);
            }
            break;
            case 3: {
                // 活动
                Intent intent = new Intent(activity, EventDetailActivity.class);
                intent.putExtra("eventId", item.getObjectId());
                activity.startActivity(intent);
            }
            default:
                break;
        }
    }

}
