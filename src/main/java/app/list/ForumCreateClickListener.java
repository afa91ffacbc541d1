/*
 * Handles a tap on a row's reply button. Rapid repeat taps are ignored. The tap then needs a
 * logged-in session and an available network before ForumCreateActivity opens with this post and
 * its author as the reply target. If either check fails, a login dialog or a toast appears
 * instead.
 */
package app.list;

import android.content.Intent;
import android.view.View;

import com.lanlaren.huairen.ForumCreateActivity;
import com.lanlaren.huairen.WCApplication;

import app.model.ForumPost;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

class ForumCreateClickListener implements View.OnClickListener {
	final ForumDetailAdapter adapter;
	private final ForumPost forumItem;

	/** 点击“回复” */
	ForumCreateClickListener(ForumDetailAdapter adapter, ForumPost forumItem) {
		this.adapter = adapter;
		this.forumItem = forumItem;
	}
	
	@Override
	public void onClick(View v) {
		if (!FastClickUtils.isFastClick()) {
			if (!UserSession.getInstance().isLoggedIn()) {
				AppHelper.showLoginRequiredDialog(adapter.context);
			} else if(ScreenUtil.isNetworkUnavailable()){
				WCApplication.showToast("请连接网络");
			} else {
				Intent intent = new Intent();
				intent.setClass(adapter.context, ForumCreateActivity.class);
				intent.putExtra("initialCategoryIndex", 0);
				intent.putExtra("doType", 3);
				intent.putExtra("originForum", forumItem);
				intent.putExtra("replyToUser", forumItem.getUser());
				// Started through the activity, not the context, so the result for request code
				// 1000 returns to that activity's onActivityResult.
				adapter.activity.startActivityForResult(intent, 1000);
			}
		}
	}
}
