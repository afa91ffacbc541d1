/*
 * On a tapped reply, requires login, then opens an iOS 7 styled ActionSheet for that comment with
 * a cancel button and three others. Presses on the sheet go to a ReplyPopupListener built with
 * this listener and the comment.
 */
package com.lanlaren.huairen;

import android.view.View;
import android.widget.AdapterView;

import app.model.Comment;
import app.model.UserSession;
import app.util.AppHelper;

import com.lanlaren.huairen.view.ActionSheet;

class WCCommentReplyItemClickListener implements AdapterView.OnItemClickListener {
	
	final WCCommentReplyActivity activity;
	
	WCCommentReplyItemClickListener(
			final WCCommentReplyActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(
			AdapterView<?> arg0,
			View arg1,
			int position,
			long arg3) {
		// Logged-out users get the login prompt, and no row lookup happens.
		if(!UserSession.getInstance().isLoggedIn()) {
			AppHelper.showLoginRequiredDialog(activity);
			return;
		}
		
		// the list has two header rows
		final int actualPosition = position - 2;
		if (activity.model.getItems() == null) {
			
		} else if (actualPosition < 0 || actualPosition >= activity.model.getItems().size()) {
			
		} else {
			final Comment comment = (Comment) activity.model.getItems().get(actualPosition);
			activity.setTheme(R.style.ActionSheetStyleIOS7);
			// The first other button is labeled delete when UserSession says the comment is the
			// user's own, and report otherwise; reply and home page follow.
			ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
			.setCancelButtonTitle("取消")
			.setOtherButtonTitles(UserSession.getInstance().isUser(comment.getUserId()) ? "删除" : "举报", "回复", "个人主页")
			.setCancelableOnTouchOutside(true).setListener(new ReplyPopupListener(this, comment)).show();
		}
	}
	
}
