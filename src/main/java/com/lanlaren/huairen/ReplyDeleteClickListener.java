/*
 * Delete button on the reply screen: after the fast-tap, login and network checks, it asks for
 * confirmation before the shown comment is deleted.
 */
package com.lanlaren.huairen;

import android.view.View;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

class ReplyDeleteClickListener implements View.OnClickListener {

    final WCCommentReplyActivity activity;

    public void onClick(View v) {
        if (FastClickUtils.isFastClick()) {
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            AppHelper.showLoginRequiredDialog(activity);
            return;
        } else {
            if (ScreenUtil.isNetworkUnavailable()) {
            	WCApplication.showToast("\u8BF7\u8FDE\u63A5\u7F51\u7EDC");
                return;
            } else {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                // Only the positive button acts, through DeleteCommentDialogListener, which reads
                // the comment from this listener's activity. The negative button just closes the
                // dialog.
                builder.setTitle("\u6E29\u99A8\u63D0\u793A").setMessage("\u60A8\u786E\u5B9A\u8981\u5220\u9664\u6B64\u4FE1\u606F\u5417\uFF1F").setPositiveButton("\u786E\u5B9A", new DeleteCommentDialogListener(this))
                        .setNegativeButton("\u53D6\u6D88", null).show();
                return;
            }
        }
    }

    ReplyDeleteClickListener(WCCommentReplyActivity activity) {
        this.activity = activity;
    }
}
