/*
 * Listens to an action sheet that has a single action: position 0 shares the club's forum content
 * through AppHelper.shareContent, and every other position and any dismissal are ignored.
 */
package com.lanlaren.huairen;

import app.util.AppHelper;

import com.lanlaren.huairen.view.ActionSheet;

class ClubShareSheetListener implements ActionSheet.ActionSheetListener {

	final ClubBaseinfoActivity activity;

	ClubShareSheetListener(ClubBaseinfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int itemPosition) {

		switch (itemPosition) {
		case 0: // 分享
			AppHelper.shareContent(activity, activity.club.getForum());
			break;
		}
	}
}
