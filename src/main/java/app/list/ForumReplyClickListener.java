/*
 * Opens ForumReplyActivity when a row's reply preview is tapped, passing the whole post and the
 * adapter's mainForumUserId. Unlike the reply button, it skips the login and network checks.
 */
package app.list;

import android.content.Intent;
import android.view.View;

import com.lanlaren.huairen.ForumReplyActivity;

import app.model.ForumPost;
import app.util.FastClickUtils;

class ForumReplyClickListener implements View.OnClickListener {
	final ForumDetailAdapter adapter;
	private final ForumPost forumItem;
	
	/** 回复楼层 */
	ForumReplyClickListener(ForumDetailAdapter adapter, ForumPost forumItem) {
		this.adapter = adapter;
		this.forumItem = forumItem;
	}
	
	@Override
	public void onClick(View v) {
		if (!FastClickUtils.isFastClick()) {
			Intent intent = new Intent(adapter.context, ForumReplyActivity.class);
			// The key is spelled mainForumUserIdd, and the receiving activity has to read extras
			// under that exact key.
			intent.putExtra("mainForumUserIdd", adapter.mainForumUserId);
			intent.putExtra("replyToForumItem", forumItem);
			adapter.context.startActivity(intent);
		}
	}
}
