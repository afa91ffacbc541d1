/*
 * Handles taps on the club management action sheet by mapping the item position to one of five
 * actions: sharing, editing the club, editing its notice, opening the blacklist, or dissolving the
 * club after a confirmation. For the confirmation, this object, itself a ConfirmDialog, is handed
 * to DialogConfirmListener. Any other position, and any dismissal, does nothing.
 */
package com.lanlaren.huairen;

import android.app.AlertDialog;
import android.content.Intent;

import app.util.AppHelper;
import app.util.IdUtils;

import com.lanlaren.huairen.view.ActionSheet;

class ClubManageSheetListener extends ConfirmDialog implements ActionSheet.ActionSheetListener {

	final ClubBaseinfoActivity activity;

	ClubManageSheetListener(ClubBaseinfoActivity activity) {
		super(activity);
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
		case 1:
			// Sends the whole club object to the editor; request code 1001 keeps this result apart
			// from the notice editor's 1000 when the activity receives it.
			Intent intent = new Intent(activity, ClubCreateActivity.class);
			intent.putExtra("clubItem", activity.club);
			activity.startActivityForResult(intent, 1001);
			break;
		case 2: {
			Intent editNoticeIntent = new Intent();
			editNoticeIntent.setClass(activity, ClubEditNoticeActivity.class);
			editNoticeIntent.putExtra("clubId", activity.clubId);
			editNoticeIntent.putExtra("content",
					IdUtils.nullToEmpty(activity.club.getSummary()));
			activity.startActivityForResult(editNoticeIntent, 1000); // 写公告
		}
			break;
		case 3:
			// Unlike the two editors above, the blacklist screen is started without asking for a
			// result.
			Intent blacklistIntent = new Intent();
			blacklistIntent.setClass(activity, ClubEventBlacklistActivity.class);
			blacklistIntent.putExtra("clubOrEvent", 1);
			blacklistIntent.putExtra("objectId", activity.clubId);
			activity.startActivity(blacklistIntent); // 黑名单
			break;
		case 4:

			// Dissolving is reached only through the positive button; the negative button has no
			// listener, so it just closes the dialog.
			new AlertDialog.Builder(activity)
					.setTitle("真的要解散该俱乐部吗？解散后无法恢复！")
					.setPositiveButton("确定",
							new DialogConfirmListener(this))
					.setNegativeButton("取消", null).show();
			break;
		}
	}
}
