/*
 * Turns a tap on a blacklist row into an action sheet for that row's UserLink and its user. The
 * row position is shifted by one to index the activity's data items, and out-of-range taps are
 * ignored. The sheet's listener gets this object, the user and the entry, so it can reach the
 * activity later.
 */
package com.lanlaren.huairen;

import android.view.View;
import android.widget.AdapterView;

import app.model.User2;
import app.model.UserLink;

import com.lanlaren.huairen.view.ActionSheet;

class BlacklistItemClickListener implements AdapterView.OnItemClickListener {
	final ClubEventBlacklistActivity activity;
	BlacklistItemClickListener(ClubEventBlacklistActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {		
		// 列表位置从1开始，所以-1
		position = position - 1;
	
		// With a header row at position 0, tapping it gives -1 and returns here; tapping the first
		// entry gives index 0.
		if (activity.data.getItems() == null || position < 0
				|| position >= activity.data.getItems().size()) {
			return;
		}
		
		// Items are cast to UserLink, so the list must only hold UserLink objects or this throws
		// ClassCastException.
		final UserLink bookmark = (UserLink)activity.data.getItems().get(position);
		final User2 user = bookmark.getUser();
		
		// 显示选择菜单
		activity.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(activity, activity.getSupportFragmentManager()).setCancelButtonTitle("取消")
				.setOtherButtonTitles("个人主页", "移出黑名单").setCancelableOnTouchOutside(true)
				.setListener(new BlacklistActionSheetListener(this, user, bookmark)).show();
	}		
}
