/*
 * Runs when the user confirms a delete. It sends a broadcast carrying the comment's id under
 * toDeleteCommentId.
 */
package app.list;

import android.content.DialogInterface;
import android.content.Intent;

import app.model.Comment;

class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
	final DeleteClickListener owner;
	private final Comment comment;
	
	DeleteConfirmListener(DeleteClickListener owner, Comment comment) {
		this.owner = owner;
        this.comment = comment;
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		// This listener only announces the id and changes no adapter data itself.
		intent.setAction("kBroadcast_Comment_DeleteAComment");
		intent.putExtra("toDeleteCommentId", comment.getCommentId());
		owner.adapter.context.sendBroadcast(intent);
	}
}
