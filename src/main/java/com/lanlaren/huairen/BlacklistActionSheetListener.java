/*
 * Handles taps in the action sheet opened for one blacklist entry, holding the tapped user and
 * that entry so a button index can act on them. Index 0 opens MyHomePageActivity for the user, and
 * index 1 hands the user id and the entry id to the owning activity's putToBlacklist, reached
 * through parent.
 */
package com.lanlaren.huairen;

import android.content.Intent;

import app.model.User2;
import app.model.UserLink;

import com.lanlaren.huairen.view.ActionSheet;

class BlacklistActionSheetListener implements ActionSheet.ActionSheetListener {
	
	/**
	 * Reached only for its activity field, which both starts the home page and owns
	 * putToBlacklist.
	 */
	final BlacklistItemClickListener parent;
	private final User2 user;
	private final UserLink blacklistEntry;
	
	BlacklistActionSheetListener(BlacklistItemClickListener parent,
			User2 user,
			UserLink blacklistEntry) {
		this.parent = parent;
		this.user = user;
		this.blacklistEntry = blacklistEntry;
	}
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}
	
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Indexes follow the setOtherButtonTitles order in BlacklistItemClickListener; any other
		// index does nothing.
		switch (index) {
		case 0: {
			// 跳转到个人主页
			Intent intent = new Intent(parent.activity, MyHomePageActivity.class);
			// MyHomePageActivity reads the user by these two extra keys, so they must keep these
			// exact names.
			intent.putExtra("userId", user.getId());
			intent.putExtra("username", user.getUsername());
			parent.activity.startActivity(intent);
			break;
		}
		
		case 1: {					
			parent.activity.putToBlacklist(user.getId(), blacklistEntry.getId());
			
			break;
		}
		
		default:
			break;
		}
	}
}
