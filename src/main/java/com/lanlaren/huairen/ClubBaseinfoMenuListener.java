/*
 * Handles the club info action sheet: button 0 shares the club's forum value through AppHelper,
 * button 1 opens the report screen for the club, and dismissing the sheet does nothing.
 */
package com.lanlaren.huairen;

import android.content.Intent;

import app.util.AppHelper;

import com.lanlaren.huairen.view.ActionSheet;

class ClubBaseinfoMenuListener implements ActionSheet.ActionSheetListener {

	final ClubBaseinfoActivity clubBaseinfoActivity;

	ClubBaseinfoMenuListener(ClubBaseinfoActivity clubBaseinfoActivity) {
		this.clubBaseinfoActivity = clubBaseinfoActivity;
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Only indexes 0 and 1 act; any other index falls to the default branch and is ignored.
		switch (index) {
		case 0:
			AppHelper.shareContent(clubBaseinfoActivity,
					clubBaseinfoActivity.club.getForum());
			break;
		case 1:
			Intent intent = new Intent(clubBaseinfoActivity,
					WCReportActivity.class);
			intent.putExtra("userId2", clubBaseinfoActivity.club.getImageCount());
			// The report screen receives the club id as objectId and a fixed kind of 12.
			intent.putExtra("objectId", clubBaseinfoActivity.club.getId());
			intent.putExtra("kind", 12);
			clubBaseinfoActivity.startActivity(intent);
			break;
		default:
			break;
		}
	}

}
