/*
 * Starts the reply composer for a forum post after three checks in order. A rapid repeat tap is
 * dropped, a signed-out user gets the login prompt, and a missing network gets a toast. The
 * composer is opened for a result with request code 1000, so the outcome comes back to
 * ForumReplyActivity.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

import app.model.ForumPost;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

class ForumReplyCreateClickListener implements View.OnClickListener {

    ForumReplyCreateClickListener(final ForumReplyActivity activity, final ForumPost item) {
        this.activity = activity;
        this.item = item;
    }

    final ForumReplyActivity activity;

    private final ForumPost item;

    @Override
    public void onClick(View view)
    {
        if (FastClickUtils.isFastClick()) {
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            AppHelper.showLoginRequiredDialog(activity);
        } else if (ScreenUtil.isNetworkUnavailable()) {
            WCApplication.showToast("请连接网络");
        } else {
            Intent intent = new Intent();
            intent.setClass(this.activity, ForumCreateActivity.class);
            intent.putExtra("initialCategoryIndex", 0);
            // The item menu's reply option sends the same four extras with doType 3, so both paths
            // open the composer the same way.
            intent.putExtra("doType", 3);
            intent.putExtra("originForum", this.item);
            intent.putExtra("replyToUser", this.item.getUser());

            this.activity.startActivityForResult(intent, 1000);
        }
    }

}
