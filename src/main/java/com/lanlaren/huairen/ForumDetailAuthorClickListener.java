/*
 * Click handler that opens MyHomePageActivity for the author of the post shown in
 * ForumDetailActivity, passing the author's id and username.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

class ForumDetailAuthorClickListener implements View.OnClickListener {
    final ForumDetailActivity activity;

    ForumDetailAuthorClickListener(ForumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each link of forumPage.mainForum.getUser() is checked, so a click before the post has
        // loaded does nothing instead of throwing.
        if (activity.forumPage != null && activity.forumPage.mainForum != null && activity.forumPage.mainForum.getUser() != null) {
            Intent intent = new Intent();
            intent.setClass(activity, MyHomePageActivity.class);
            intent.putExtra("userId", activity.forumPage.mainForum.getUser().getId());
            intent.putExtra("username", activity.forumPage.mainForum.getUser().getUsername());
            activity.startActivity(intent);
        }
    }
}
