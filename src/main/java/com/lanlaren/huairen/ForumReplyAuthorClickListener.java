/*
 * Opens the profile screen of a reply's author when the attached view is tapped, passing the
 * author's id and username as extras.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

import app.model.ForumPost;

class ForumReplyAuthorClickListener implements View.OnClickListener {

    ForumReplyAuthorClickListener(final ForumReplyActivity activity, final ForumPost item) {
        this.activity = activity;
        this.item = item;
    }

    final ForumReplyActivity activity;

    private final ForumPost item;

    @Override
    public void onClick(View view)
    {
        // A reply with no attached user has no profile to open, so the tap does nothing.
        if (this.item == null || this.item.getUser() == null) {
            return;
        }

        final Intent intent = new Intent();
        intent.setClass(this.activity, MyHomePageActivity.class);
        intent.putExtra("userId", this.item.getUser().getId());
        intent.putExtra("username", this.item.getUser().getUsername());
        this.activity.startActivity(intent);
    }

}
