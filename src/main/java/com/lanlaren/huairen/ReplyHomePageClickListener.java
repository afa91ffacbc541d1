/*
 * Opens the profile page of the author of the comment being replied to.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

class ReplyHomePageClickListener implements View.OnClickListener {

    final WCCommentReplyActivity activity;

    public void onClick(View v) {
        Intent i = new Intent();
        i.setClass(activity, MyHomePageActivity.class);
        // Both extras are read through getUser(), so the comment must carry a user object.
        i.putExtra("userId", activity.replyToComment.getUser().getId());
        i.putExtra("username", activity.replyToComment.getUser().getUsername());
        activity.startActivity(i);
    }

    ReplyHomePageClickListener(WCCommentReplyActivity activity) {
        this.activity = activity;
    }
}
