package com.lanlaren.huairen;

import android.content.DialogInterface;
import app.model.Comment;

/**
 * Runs after the user confirms deleting their own comment in ReplyPopupListener.
 */
class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
	
	private final Comment item;

	DeleteConfirmClickListener(ReplyPopupListener replyPopupListener, Comment item) {
		this.parent = replyPopupListener;
		this.item = item;
	}

	final ReplyPopupListener parent;

	public void onClick(DialogInterface dialog, int which) {
		// deletePosition is given the comment id, not a list index, before deleteReply runs.
		parent.holder.activity.deletePosition = item.getCommentId();
		parent.holder.activity.deleteReply(parent.holder.activity.deletePosition);
	}
}
