/*
 * Action sheet for one reply in the list. Index 0 deletes the reply if the current user wrote it
 * and otherwise reports it. Index 1 opens the reply editor, and index 2 opens the author's
 * profile.
 */
package com.lanlaren.huairen;

import android.app.AlertDialog;
import android.content.Intent;
import app.model.Comment;
import app.model.UserSession;
import com.lanlaren.huairen.view.ActionSheet;

class ReplyPopupListener implements ActionSheet.ActionSheetListener {
	
    /**
     * The reply the sheet was opened for; holder gives access to the activity.
     */
    private final Comment item;
    final WCCommentReplyItemClickListener holder;

	ReplyPopupListener(WCCommentReplyItemClickListener wcCommentReplyItemClickListener, Comment item) {
		this.holder = wcCommentReplyItemClickListener;
		this.item = item;
	}
    
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			// Ownership decides what index 0 does: a deletion goes through a confirm dialog, and a
			// report is sent with kind 11.
			if (UserSession.getInstance().isUser(item.getUserId())) {
				// 删除评论
				AlertDialog.Builder builder = new AlertDialog.Builder(holder.activity);
				builder.setTitle("温馨提示").setMessage("您确定要删除此信息吗？")
						.setPositiveButton("确定", new DeleteConfirmClickListener(this, item))
						.setNegativeButton("取消", null).show();
			} else {
				// 举报评论
				Intent i = new Intent(holder.activity, WCReportActivity.class);
				i.putExtra("userId2", item.getUserId());
				i.putExtra("objectId", item.getCommentId());
				i.putExtra("kind", 11);
				holder.activity.startActivity(i);
			}
			break;
		case 1:
			Intent i = new Intent(holder.activity, WCCommentCreateActivity.class);
			i.putExtra("moduleId", holder.activity.moduleId);
			i.putExtra("objectId", holder.activity.objectId);
			// Replying to one's own reply targets the root comment's author instead; replying to
			// someone else's reply targets that reply's author.
			i.putExtra("replyToUserId", UserSession.getInstance().isUser(item.getUserId())
					? holder.activity.replyToComment.getUserId() : item.getUserId());
			// The editor always gets the root comment rather than the tapped reply, and its result
			// returns under code 1000.
			i.putExtra("replyToComment", holder.activity.replyToComment);
			holder.activity.startActivityForResult(i, 1000);
			break;
		case 2:
			Intent j = new Intent();
			j.setClass(holder.activity, MyHomePageActivity.class);
			j.putExtra("userId", item.getUser().getId());
			j.putExtra("username", item.getUser().getUsername());
			holder.activity.startActivity(j);
		// Case 2 falls through to here, which only breaks.
		default:
			break;
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet,
			boolean outsideTouched) {
	}

}
