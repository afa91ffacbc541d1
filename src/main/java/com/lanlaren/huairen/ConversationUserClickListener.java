/*
 * Handles a click on the user in a conversation. When ConversationActivity.activeCount equals 1
 * the screen finishes; otherwise the user's home page opens with this userId and fromType 3.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

import app.util.IdUtils;

class ConversationUserClickListener implements View.OnClickListener {

    final ConversationActivity activity;

    private final int userId;

    ConversationUserClickListener(ConversationActivity activity, int userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        if (ConversationActivity.activeCount == 1) {
            activity.finish();
        } else {
            Intent intent = new Intent(activity, MyHomePageActivity.class);
            intent.putExtra("userId", userId);
            // The conversation title is passed as the username, with nullToEmpty applied to it
            // first.
            intent.putExtra("username", IdUtils.nullToEmpty(activity.title));
            intent.putExtra("fromType", 3);
            activity.startActivity(intent);
        }
    }

}
