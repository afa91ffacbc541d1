/*
 * Handles the action sheet shown for one reply, reaching the reply screen through holder.activity.
 * Button 0 deletes the reply after a confirmation dialog when it belongs to the signed-in user,
 * and reports it otherwise. Button 1 opens the reply composer. Button 2 opens the reply author's
 * profile.
 */
package com.lanlaren.huairen;

import android.app.AlertDialog;
import android.content.Intent;

import app.model.ForumPost;
import app.model.UserSession;
import com.lanlaren.huairen.view.ActionSheet;

class ForumReplyItemMenuListener implements ActionSheet.ActionSheetListener {

    ForumReplyItemMenuListener(ForumReplyItemClickListener holder, ForumPost item) {
        this.holder = holder;
        this.item = item;
    }

    private final ForumPost item;
    final ForumReplyItemClickListener holder;

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index)
    {
        switch (index) {
            // Ownership is decided by comparing the reply's user id with the current session, so
            // each user only ever sees deletion for their own replies.
            case 0:
                // 删除或者举报
                if (UserSession.getInstance().isUser(item.getUserId())) {
                    // 如过是当前用户，则删除此信息
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.holder.activity);
                    builder.setTitle("温馨提示")
                            .setMessage("您确定要删除此信息吗？")
                            .setPositiveButton("确定", new ForumDeleteConfirmListener(this, item))
                            .setNegativeButton("取消", null).show();
                } else {
                    // 如果不是当前用户，则举报
                    Intent intent = new Intent(this.holder.activity,
                            WCReportActivity.class);
                    // userId2, objectId and kind 4 match what ForumReplyReportClickListener sends,
                    // so both report paths build the same request.
                    intent.putExtra("userId2", item.getUserId());
                    intent.putExtra("objectId", item.getId());
                    intent.putExtra("kind", 4);
                    this.holder.activity.startActivity(intent);
                }
                break;
            case 1:
                // 回复
                Intent intent = new Intent();
                intent.setClass(this.holder.activity, ForumCreateActivity.class);
                intent.putExtra("initialCategoryIndex", 0);
                intent.putExtra("doType", 3);
                // The origin is the thread post held by the activity, not the tapped reply, so a
                // reply to a reply still belongs to the same thread.
                intent.putExtra("originForum", this.holder.activity.replyToItem);
                // Answering one's own reply would address oneself, so the thread post's author
                // becomes the target instead. For anyone else's reply, its author is the target.
                intent.putExtra("replyToUser", UserSession.getInstance().isUser(item.getUserId()) ? this.holder.activity.replyToItem.getUser()
                        : item.getUser());

                // Request code 1000 is the same one the direct reply button uses, so the activity
                // handles the result identically.
                this.holder.activity.startActivityForResult(intent, 1000);
                break;
            case 2:
                // 个人主页
                intent = new Intent();
                // The intent variable declared in case 1 is in scope here because all switch cases
                // share one block; case 2 only reassigns it.
                intent.setClass(this.holder.activity, MyHomePageActivity.class);
                intent.putExtra("userId", item.getUser().getId());
                intent.putExtra("username", item.getUser().getUsername());
                this.holder.activity.startActivity(intent);

        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }
}
