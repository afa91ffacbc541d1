/*
 * Opens MyHomePageActivity for a post's author when the row's user info area is tapped, passing
 * that user's id and username.
 */
package app.list;

import android.content.Intent;
import android.view.View;

import com.lanlaren.huairen.MyHomePageActivity;

import app.model.ForumPost;

class ForumUserClickListener implements View.OnClickListener {
	final ForumDetailAdapter adapter;
	private final ForumPost forumItem;

	ForumUserClickListener(ForumDetailAdapter adapter, ForumPost forumItem) {
		this.adapter = adapter;
		this.forumItem = forumItem;
	}
	
	@Override
	public void onClick(View v) {
		// A post without a user object has no id or name to pass, so the tap does nothing.
		if (forumItem.getUser() == null) return;
		Intent intent = new Intent();
		intent.setClass(adapter.context, MyHomePageActivity.class);
		intent.putExtra("userId", forumItem.getUser().getId());
		intent.putExtra("username", forumItem.getUser().getUsername());
		adapter.activity.startActivity(intent);
	}
}
