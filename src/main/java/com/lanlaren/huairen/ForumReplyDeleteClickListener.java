/*
 * Delete button handler for one reply in ForumReplyActivity. After fast-click, login and network
 * checks, it asks for confirmation and passes the reply to ForumReplyDeleteConfirmListener.
 */
package com.lanlaren.huairen;

import android.app.AlertDialog;
import android.view.View;

import app.model.ForumPost;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

class ForumReplyDeleteClickListener implements View.OnClickListener {
    final ForumReplyActivity activity;
    /**
     * The post this button deletes, captured at construction and handed on to the confirm
     * listener.
     */
    private final ForumPost item;

    ForumReplyDeleteClickListener(ForumReplyActivity forumReplyActivity,
                                  ForumPost item) {
        this.activity = forumReplyActivity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (!FastClickUtils.isFastClick()) {
            // The checks run in order: a logged-out user sees only the login dialog, and the
            // network toast appears only for logged-in users.
            if (!UserSession.getInstance().isLoggedIn()) {
                AppHelper.showLoginRequiredDialog(activity);
            } else if (ScreenUtil.isNetworkUnavailable()) {
                WCApplication.showToast("请连接网络");
            } else {
                // Only "确定" leads on to deletion; "取消" has no listener and just closes the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage("您确定要删除此信息吗？")
                        .setPositiveButton("确定", new ForumReplyDeleteConfirmListener(this, item))
                        .setNegativeButton("取消", null)
                        .show();
            }
        }
    }
}
