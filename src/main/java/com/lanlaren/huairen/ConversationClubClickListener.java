/*
 * Handles a click on the club in a conversation. If the static ConversationActivity.activeCount
 * equals 2, the current screen is finished; otherwise club detail opens with this clubId and
 * fromType 1.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

class ConversationClubClickListener implements View.OnClickListener {

    final ConversationActivity activity;

    private final int clubId;

    ConversationClubClickListener(ConversationActivity activity, int clubId) {
        this.activity = activity;
        this.clubId = clubId;
    }

    @Override
    public void onClick(View v) {
        if (ConversationActivity.activeCount == 2) {
            activity.finish();
        } else {
            Intent intent = new Intent(activity, ClubDetailActivity.class);
            intent.putExtra("clubId", clubId);
            intent.putExtra("fromType", 1);
            activity.startActivity(intent);
        }
    }

}
