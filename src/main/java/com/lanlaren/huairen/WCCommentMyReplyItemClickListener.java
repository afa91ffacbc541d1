/*
 * Routes a tapped entry in the user's reply list to the screen for the object it was posted on,
 * chosen by the comment's module id.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.Comment;

class WCCommentMyReplyItemClickListener implements AdapterView.OnItemClickListener {
	
	final WCCommentMyReplyActivity activity;
	
	WCCommentMyReplyItemClickListener(
			final WCCommentMyReplyActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(
			AdapterView<?> arg0,
			View arg1,
			int position,
			long arg3) {
		// List positions run one ahead of model items; -1 and past-the-end indexes do nothing.
		final int actualPosition = position - 1;
		if (activity.model.getItems() == null) {
			
		} else if (actualPosition < 0 || actualPosition >= activity.model.getItems().size()) {
			
		} else {
			final Comment comment = (Comment) activity.model.getItems().get(actualPosition);
			// Ids 1 to 7 and 10 open WCCommentListActivity with the module, object and author ids.
			// Id 8 opens ForumDetailActivity with only the object id. Any other id matches no
			// case, and the tap is ignored.
			switch (comment.getModuleId()) {
				case 1:
				case 2:
				case 3:
				case 4:
                case 5:
                case 6:
				case 7:
				case 10: {
					Intent intent = new Intent(activity, WCCommentListActivity.class);
					intent.putExtra("moduleId", comment.getModuleId());
					intent.putExtra("objectId", comment.getObjectId());
					intent.putExtra("authorUserId", comment.getAuthorId());
					activity.startActivity(intent);
				} break;
				case 8: {
					Intent intent = new Intent(activity, ForumDetailActivity.class);
					intent.putExtra("mainForumItemIdd", comment.getObjectId());
					activity.startActivity(intent);
				} break;
			}
		}
	}
	
}
