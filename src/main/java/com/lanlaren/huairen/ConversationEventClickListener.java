/*
 * Handles a click on an event shown inside a conversation by either closing the conversation or
 * opening the event's detail screen with the stored event id.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

class ConversationEventClickListener implements View.OnClickListener {

    final ConversationActivity activity;
    private final int eventId;

    ConversationEventClickListener(ConversationActivity activity, int eventId) {
        this.activity = activity;
        this.eventId = eventId;
    }

    @Override
    public void onClick(View v) {
        // When the shared static activeCount is exactly 3, the conversation activity finishes
        // instead of starting another screen. Any other count starts the detail screen.
        if (ConversationActivity.activeCount == 3) {
            activity.finish();
        } else {
            Intent intent = new Intent(activity, EventDetailActivity.class);
            intent.putExtra("eventId", eventId);
            // fromType 1 is sent to the detail screen alongside eventId.
            intent.putExtra("fromType", 1);
            activity.startActivity(intent);
        }
    }
}
