/*
 * Confirms deleting one member: the dialog's positive button calls handleMember on the member
 * screen with action code 1 and the member's id.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

import app.model.GroupMember;

class DeleteMemberConfirmListener implements android.content.DialogInterface.OnClickListener {

    final MemberActionSheetListener actionListener;

    private final GroupMember member;

    DeleteMemberConfirmListener(MemberActionSheetListener actionListener, GroupMember member) {
        this.actionListener = actionListener;
        this.member = member;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        actionListener.itemListener.activity.handleMember(1, member.getId());
    }

}
