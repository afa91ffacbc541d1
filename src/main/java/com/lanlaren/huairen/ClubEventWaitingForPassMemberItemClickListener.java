/*
 * Handles taps on the waiting-for-approval list. Items whose status is not 1 just open the
 * applicant's home page. Status-1 items open an action sheet whose home page, approve, reject and
 * reject-and-blacklist choices go to WaitingMemberActionSheetListener.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.MessageItem;
import app.model.User2;

import com.lanlaren.huairen.view.ActionSheet;

class ClubEventWaitingForPassMemberItemClickListener implements AdapterView.OnItemClickListener {

    final ClubEventWaitingForPassMemberActivity activity;

    ClubEventWaitingForPassMemberItemClickListener(ClubEventWaitingForPassMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One row precedes the data, so position 1 is item 0; null lists and out-of-range
        // positions are ignored.
        int fixedPosition = position - 1;
        if (activity.members.getItems() == null) {
            return;
        }
        if(fixedPosition < 0 || fixedPosition >= activity.members.getItems().size()) {
            return;
        }
        final MessageItem item = activity.members.getItems().get(fixedPosition);
        final User2 user = item.getUser();
        // Only status 1 gets the management sheet; any other value, such as 0 or 2, leads to the
        // plain home page view.
        if(item.getStatus() != 1) {
            Intent intent = new Intent(activity, MyHomePageActivity.class);
            intent.putExtra("userId", user.getId());
            intent.putExtra("username", user.getUsername());
            activity.startActivity(intent);
        } else {
            activity.setTheme(R.style.ActionSheetStyleIOS7);
            ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                    .setCancelButtonTitle("取消").setOtherButtonTitles("个人主页", "同意", "拒绝", "拒绝并拉入黑名单")
                    .setCancelableOnTouchOutside(true)
                    .setListener(new WaitingMemberActionSheetListener(this, user, item)).show();
        }
    }

}
