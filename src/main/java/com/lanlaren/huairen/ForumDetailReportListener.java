/*
 * Report button handler for one post. It checks fast clicks, login and network in that order, then
 * opens WCReportActivity for the post.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

import app.model.ForumPost;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

class ForumDetailReportListener implements View.OnClickListener {
    final ForumDetailActivity activity;
    private final ForumPost item;

    ForumDetailReportListener(ForumDetailActivity activity, ForumPost item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (!FastClickUtils.isFastClick()) {
            if (!UserSession.getInstance().isLoggedIn()) {
                // Logged-out users get only the login dialog; the network toast appears only for
                // logged-in users.
                AppHelper.showLoginRequiredDialog(activity);
            } else if (ScreenUtil.isNetworkUnavailable()) {
                WCApplication.showToast("请连接网络");
            } else {
                Intent intent = new Intent(activity, WCReportActivity.class);
                // userId2 carries the post author's id and objectId carries the post's own id;
                // kind is passed as the fixed value 4.
                intent.putExtra("userId2", item.getUserId());
                intent.putExtra("objectId", item.getId());
                intent.putExtra("kind", 4);
                activity.startActivity(intent);
            }
        }
    }
}
