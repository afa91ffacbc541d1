/*
 * Routes taps on the event member list. A tap opens the member's home page unless a logged-in
 * creator taps someone other than themselves. In that case an action sheet offers home page,
 * delete, or delete-and-blacklist, and MemberActionSheetListener handles the choice.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.GroupMember;
import app.model.User2;
import app.model.UserSession;

import com.lanlaren.huairen.view.ActionSheet;

class ClubEventMembersItemClickListener implements AdapterView.OnItemClickListener {

    final ClubEventMembersActivity activity;

    ClubEventMembersItemClickListener(ClubEventMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions run one ahead of the member items, so position 1 maps to item 0 and
        // position 0 is ignored below.
        int fixedPosition = position - 1;
        if (activity.memberList.getItems() == null) {
            return;
        }
        // Taps beyond the last item are dropped: with five members, position 6 gives index 5 and
        // returns.
        if(fixedPosition < 0 || fixedPosition >= activity.memberList.getItems().size()) {
            return;
        }
        GroupMember member = activity.memberList.getItems().get(fixedPosition);
        final User2 user = member.getUser();
        // The login check runs first, so the session's getUser() is only reached for a logged-in
        // user.
        if(!UserSession.getInstance().isLoggedIn()
                || member.getUser().getId() == UserSession.getInstance().getUser().getId()
                || !activity.isCreator()) {
            Intent intent = new Intent(activity, MyHomePageActivity.class);
            intent.putExtra("userId", user.getId());
            intent.putExtra("username", user.getUsername());
            activity.startActivity(intent);
        } else {
            activity.setTheme(R.style.ActionSheetStyleIOS7);
            ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                    .setCancelButtonTitle("取消").setOtherButtonTitles("个人主页", "删除该会员", "删除并拉入黑名单")
                    .setCancelableOnTouchOutside(true)
                    .setListener(new MemberActionSheetListener(this, user, member)).show();
        }
    }

}
