/*
 * Opens the comment editor to reply to the comment shown on the reply screen, once three guards
 * pass.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

class ReplyCommentClickListener implements View.OnClickListener {

    final WCCommentReplyActivity activity;

    public void onClick(View v) {
        // Guards run in order: a fast repeat tap is dropped, a logged-out user gets the login
        // dialog, and a missing network shows a toast. Only then does the editor open.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            AppHelper.showLoginRequiredDialog(activity);
            return;
        }
        if (ScreenUtil.isNetworkUnavailable()) {
            WCApplication.showToast("\u8BF7\u8FDE\u63A5\u7F51\u7EDC");
            return;
        } else {
            Intent i = new Intent(activity, WCCommentCreateActivity.class);
            // The editor receives the module and object ids, the author's user id as reply target,
            // and the comment itself.
            i.putExtra("moduleId", activity.moduleId);
            i.putExtra("objectId", activity.objectId);
            i.putExtra("replyToUserId", activity.replyToComment.getUserId());
            i.putExtra("replyToComment", activity.replyToComment);
            // Request code 1000 marks the editor's result when it returns to the reply screen.
            activity.startActivityForResult(i, 1000);
            return;
        }
    }

    ReplyCommentClickListener(WCCommentReplyActivity activity) {
        this.activity = activity;
    }
}
