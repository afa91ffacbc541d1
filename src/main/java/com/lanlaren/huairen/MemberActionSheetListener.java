/*
 * Acts on the manager's choice from a member's action sheet. Index 0 opens the member's home page
 * directly. Each delete option first shows a confirmation dialog whose positive button hands the
 * member to DeleteMemberConfirmListener or DeleteAndBlacklistConfirmListener, which call
 * handleMember with code 1 or 2.
 */
package com.lanlaren.huairen;

import android.app.AlertDialog;
import android.content.Intent;

import app.model.GroupMember;
import app.model.User2;

import com.lanlaren.huairen.view.ActionSheet;

/**
 * Handles the manager's action sheet for one member. Each index follows the order given to
 * setOtherButtonTitles: home page, delete, delete and blacklist.
 */
class MemberActionSheetListener implements ActionSheet.ActionSheetListener {

    /**
     * Kept so the confirm listeners can reach the member screen through itemListener.activity.
     */
    final ClubEventMembersItemClickListener itemListener;

    private final User2 user;
    private final GroupMember member;

    MemberActionSheetListener(ClubEventMembersItemClickListener itemListener, User2 user, GroupMember member) {
        this.itemListener = itemListener;
        this.user = user;
        this.member = member;
    }

    @Override
    public void onOtherButtonClick(ActionSheet optionSheet, int index) {
        switch (index) {
            case 0:
                // 个人主页
                Intent intent = new Intent(itemListener.activity, MyHomePageActivity.class);
                intent.putExtra("userId", user.getId());
                intent.putExtra("username", user.getUsername());
                itemListener.activity.startActivity(intent);
                break;
            // Deleting waits for the dialog's positive button; the negative button passes null, so
            // it just closes the dialog.
            case 1:
                // 删除该会员
                new AlertDialog.Builder(itemListener.activity)
                        .setTitle("真的要删除该会员吗？")
                        .setPositiveButton("确定", new DeleteMemberConfirmListener(this, member))
                        .setNegativeButton("取消", null)
                        .show();
                break;
            // Uses the same confirm pattern, with an extra message warning that a blacklisted user
            // cannot apply again; confirming sends code 2 instead of 1.
            case 2:
                // 删除并拉入黑名单
                new AlertDialog.Builder(itemListener.activity)
                        .setTitle("真的要删除该会员并拉入黑名单吗？")
                        .setMessage("拉入黑名单后，该用户将不能再次申请加入哦")
                        .setPositiveButton("确定", new DeleteAndBlacklistConfirmListener(this, member))
                        .setNegativeButton("取消", null)
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Dismissal, whether cancelled or not, takes no action.
     */
    @Override
    public void onDismiss(ActionSheet optionSheet, boolean isCancel) {

    }
}
