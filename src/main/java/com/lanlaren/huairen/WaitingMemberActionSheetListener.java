/*
 * Acts on the manager's choice for one pending application. Home page opens directly, and approve
 * calls approveMember with the item id. Each reject choice opens a dialog holding a text field;
 * its positive button goes to RejectReasonConfirmListener or RejectAndBlacklistConfirmListener,
 * which check the reason and send code 2 or 3.
 */
package com.lanlaren.huairen;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import app.model.MessageItem;
import app.model.User2;

import com.lanlaren.huairen.view.ActionSheet;

/**
 * Handles the manager's sheet for one pending application. Each index follows the
 * setOtherButtonTitles order: home page, approve, reject, reject and blacklist.
 */
class WaitingMemberActionSheetListener implements ActionSheet.ActionSheetListener {

    /**
     * Gives the reject confirm listeners access to the waiting-member screen through
     * itemListener.activity.
     */
    final ClubEventWaitingForPassMemberItemClickListener itemListener;

    /**
     * user drives the home page option; item supplies the id for approve and reject.
     */
    private final User2 user;
    private final MessageItem item;

    WaitingMemberActionSheetListener(ClubEventWaitingForPassMemberItemClickListener itemListener, User2 user, MessageItem item) {
        this.itemListener = itemListener;
        this.user = user;
        this.item = item;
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
            // Approval happens at once, with no confirmation dialog. The item id goes to
            // approveMember().
            case 1:
                // 同意
                itemListener.activity.approveMember(item.getItemId());
                break;
            case 2:
                // 拒绝
                final EditText reasonInput = new EditText(itemListener.activity);
                // TYPE_CLASS_TEXT keeps the field to plain text input; the hint and the dialog
                // message both ask for a reject reason.
                reasonInput.setInputType(InputType.TYPE_CLASS_TEXT);
                reasonInput.setHint("请填写拒绝理由");
                // The dialog does not read the text itself. The field is handed to the confirm
                // listener, which reads it only when the positive button is pressed, while cancel
                // simply closes the dialog.
                new AlertDialog.Builder(itemListener.activity)
                        .setTitle("确定拒绝吗？")
                        .setMessage("请填写拒绝理由")
                        .setView(reasonInput)
                        .setPositiveButton("确定", new RejectReasonConfirmListener(this, reasonInput, item))
                        .setNegativeButton("取消", null)
                        .show();
                break;
            // Builds a separate field and dialog with a blacklist title; its confirm listener
            // applies the same reason checks but sends code 3 instead of 2.
            case 3:
                // 拒绝并拉入黑名单
                final EditText reasonInput2 = new EditText(itemListener.activity);
                reasonInput2.setInputType(InputType.TYPE_CLASS_TEXT);
                reasonInput2.setHint("请填写拒绝理由");
                new AlertDialog.Builder(itemListener.activity)
                        .setTitle("确定拒绝该用户并拉入黑名单吗？")
                        .setMessage("请填写拒绝理由")
                        .setView(reasonInput2)
                        .setPositiveButton("确定", new RejectAndBlacklistConfirmListener(this, reasonInput2, item))
                        .setNegativeButton("取消", null)
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Closing the sheet, cancelled or not, takes no action.
     */
    @Override
    public void onDismiss(ActionSheet optionSheet, boolean isCancel) {

    }
}
