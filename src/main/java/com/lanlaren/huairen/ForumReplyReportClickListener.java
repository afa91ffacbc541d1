/*
 * Opens the report screen for a reply after the same checks as the reply button. Rapid taps are
 * dropped, signed-out users see the login prompt, and offline users get a toast. The report
 * carries the reply author's id, the reply id and kind 4.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

import app.model.ForumPost;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

class ForumReplyReportClickListener implements View.OnClickListener {

    ForumReplyReportClickListener(final ForumReplyActivity activity, final ForumPost item) {
        this.activity = activity;
        this.item = item;
    }

    final ForumReplyActivity activity;

    private final ForumPost item;

    @Override
    public void onClick(View view)
    {
        // A too-fast repeat tap returns before any prompt or toast is shown.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            AppHelper.showLoginRequiredDialog(this.activity);
        } else if (ScreenUtil.isNetworkUnavailable()) {
            WCApplication.showToast("请连接网络");
        } else {
            Intent intent = new Intent(this.activity, WCReportActivity.class);
            intent.putExtra("userId2", this.item.getUserId());
            intent.putExtra("objectId", this.item.getId());
            intent.putExtra("kind", 4);
            this.activity.startActivity(intent);
        }
    }
}
