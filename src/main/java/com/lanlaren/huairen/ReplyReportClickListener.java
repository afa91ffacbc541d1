/*
 * Report button for the comment on the reply screen, guarded by the same fast-tap, login and
 * network checks as the other buttons there.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

class ReplyReportClickListener implements View.OnClickListener {

    final WCCommentReplyActivity activity;

    public void onClick(View v) {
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
            Intent i = new Intent(activity, WCReportActivity.class);
            i.putExtra("userId2", activity.replyToComment.getUserId());
            i.putExtra("objectId", activity.replyToComment.getCommentId());
            // The report screen receives the author's id as userId2, the comment id as objectId,
            // and kind 11, the same kind the list menu uses to report a reply.
            i.putExtra("kind", 11);
            activity.startActivity(i);
            return;
        }
    }

    ReplyReportClickListener(WCCommentReplyActivity activity) {
        this.activity = activity;
    }
}
