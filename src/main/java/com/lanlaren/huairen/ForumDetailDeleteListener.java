/*
 * Delete button handler for ForumDetailActivity. It runs a fast-click guard, a login check and a
 * network check in that order, then shows a confirmation dialog whose positive button hands off to
 * ForumDetailDeleteConfirmListener.
 */
package com.lanlaren.huairen;

import android.app.AlertDialog;
import android.view.View;

import app.util.AppHelper;
import app.model.UserSession;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

class ForumDetailDeleteListener implements View.OnClickListener {
    final ForumDetailActivity activity;

    ForumDetailDeleteListener(ForumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Taps that FastClickUtils flags as too fast are dropped before any dialog or toast
        // appears.
        if (!FastClickUtils.isFastClick()) {
            if (!UserSession.getInstance().isLoggedIn()) {
                AppHelper.showLoginRequiredDialog(activity);
            } else if (ScreenUtil.isNetworkUnavailable()) {
                WCApplication.showToast("请连接网络");
            } else {
                // Nothing is deleted here; deletion waits for "确定", and "取消" has a null listener,
                // so it only closes the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setMessage("您确定要删除此信息吗？")
                        .setPositiveButton("确定", new ForumDetailDeleteConfirmListener(this))
                        .setNegativeButton("取消", null)
                        .show();
            }
        }
    }
}
