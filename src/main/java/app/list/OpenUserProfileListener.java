/*
 * Opens a comment author's home page when the user-info area of a row is tapped. It passes the
 * author's id and username.
 */
package app.list;

import android.content.Intent;
import android.view.View;

import com.lanlaren.huairen.MyHomePageActivity;

import app.model.Comment;

class OpenUserProfileListener implements View.OnClickListener {
	final CommentListAdapter adapter;
	private final Comment comment;
	
	OpenUserProfileListener(CommentListAdapter adapter, Comment comment) {
		this.adapter = adapter;
        this.comment = comment;
    }
	
	@Override
	public void onClick(View view) {
		// With no user attached there is no id to pass, so the tap does nothing.
		if (comment.getUser() == null) return;
		Intent intent = new Intent();
		intent.setClass(adapter.context, MyHomePageActivity.class);
		intent.putExtra("userId", comment.getUser().getId());
		intent.putExtra("username", comment.getUser().getUsername());
		adapter.activity.startActivity(intent);
	}
}
