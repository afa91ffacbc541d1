/*
 * Confirms delete-and-blacklist for one member by calling the member screen's handleMember with
 * action code 2 and the member's id. It reaches the screen through the action sheet listener's
 * item listener.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

import app.model.GroupMember;

class DeleteAndBlacklistConfirmListener implements android.content.DialogInterface.OnClickListener {

    final MemberActionSheetListener actionListener;

    private final GroupMember member;

    DeleteAndBlacklistConfirmListener(MemberActionSheetListener actionListener, GroupMember member) {
        this.actionListener = actionListener;
        this.member = member;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        actionListener.itemListener.activity.handleMember(2, member.getId());
    }

}
