/*
 * Validates the reason typed in a reject-and-blacklist dialog. An empty trimmed reason or one
 * longer than 30 characters only shows a toast; otherwise handleMember is called with the item id,
 * action code 3 and the reason.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.widget.EditText;

import app.model.MessageItem;

class RejectAndBlacklistConfirmListener implements android.content.DialogInterface.OnClickListener {

    final WaitingMemberActionSheetListener actionListener;

    private final EditText reasonInput;
    private final MessageItem item;

    RejectAndBlacklistConfirmListener(WaitingMemberActionSheetListener actionListener, EditText reasonInput, MessageItem item) {
        this.actionListener = actionListener;
        this.reasonInput = reasonInput;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimming first makes a reason of only spaces count as empty, and the length excludes
        // outer spaces, so 30 letters plus padding still passes.
        final String reason = reasonInput.getText().toString().trim();
        if(reason == null || reason.length() <= 0) {
            WCApplication.showToast("请填写拒绝理由");
        } else {
            if(reason.length() > 30) {
                WCApplication.showToast("拒绝理由最多30个字");
            } else {
                actionListener.itemListener.activity
                        .handleMember(item.getItemId(), 3, reason);
            }
        }
    }

}
