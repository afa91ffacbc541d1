/*
 * List-row handler for ForumReplyActivity. Logged-in users get an action sheet for the tapped
 * reply, with ForumReplyItemMenuListener acting on the choice; everyone else gets the login
 * dialog.
 */
package com.lanlaren.huairen;

import android.view.View;
import android.widget.AdapterView;

import app.model.ForumPost;
import app.model.UserSession;
import app.util.AppHelper;

import com.lanlaren.huairen.view.ActionSheet;

class ForumReplyItemClickListener implements
        AdapterView.OnItemClickListener {
    final ForumReplyActivity activity;

    ForumReplyItemClickListener(ForumReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!UserSession.getInstance().isLoggedIn()) {
            AppHelper.showLoginRequiredDialog(activity);
        } else {
            // HeaderViewListAdapter
            int i = position - 2;
            // Two rows precede the replies, so position 2 maps to item 0; positions 0 and 1 give
            // negative indices and open no menu.
            if (activity.pager.getItems() != null && i >= 0 && i < activity.pager.getItems().size()) {
                final ForumPost item = activity.pager.getItems().get(i);

                // The ActionSheet style is applied to the activity theme before the sheet is
                // built.
                activity.setTheme(R.style.ActionSheetStyleIOS7);
                // The first button reads "删除" (delete) when the reply belongs to the current user
                // and "举报" (report) otherwise, so index 0 means either action depending on the
                // author.
                ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles(UserSession.getInstance().isUser(item.getUserId()) ? "删除" : "举报", "回复", "个人主页")
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ForumReplyItemMenuListener(this, item))
                        .show();
            }
        }
    }
}
