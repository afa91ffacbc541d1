/*
 * When the delete dialog is confirmed, sends a broadcast with the post id under the action
 * kBroadcast_Comment_DeleteAReplyToMainForum. The broadcast's receivers act on the request, not
 * this class.
 */
package app.list;

import android.content.DialogInterface;
import android.content.Intent;

import app.model.ForumPost;

class ForumDeleteConfirmListener implements DialogInterface.OnClickListener {
	final ForumDeleteClickListener adapter;
	private final ForumPost forumItem;

	ForumDeleteConfirmListener(ForumDeleteClickListener adapter, ForumPost forumItem) {
		this.adapter = adapter;
		this.forumItem = forumItem;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setAction("kBroadcast_Comment_DeleteAReplyToMainForum");
		intent.putExtra("toDeleteAReplyToMainForumId", forumItem.getId());
		// The context is reached through the click listener that made this object, then through
		// that listener's adapter.
		adapter.adapter.context.sendBroadcast(intent);
	}
}
