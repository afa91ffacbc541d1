/*
 * Click handler that only calls openReplyEditor on ForumDetailActivity; it has no fast-click,
 * login or network check of its own.
 */
package com.lanlaren.huairen;

import android.view.View;

class ForumDetailMoreClickListener implements View.OnClickListener {
    final ForumDetailActivity activity;

    ForumDetailMoreClickListener(ForumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openReplyEditor();
    }
}
