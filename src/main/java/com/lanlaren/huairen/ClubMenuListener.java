/*
 * Action-sheet handler for the club info screen: index 0 shares the club's forum, index 1 opens
 * the report screen, and index 2 asks the user to confirm leaving the club. Other indices and
 * dismissing the sheet do nothing.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import com.lanlaren.huairen.view.ActionSheet;
import app.util.AppHelper;

class ClubMenuListener implements ActionSheet.ActionSheetListener {

	final ClubBaseinfoActivity activity;

	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			AppHelper.shareContent(activity, activity.club.getForum());
            return;
            
        case 1:
            Intent intent = new Intent(activity, WCReportActivity.class);
            // The report screen gets the club's getImageCount() value as userId2, the club id as
            // objectId, and kind 12.
            intent.putExtra("userId2", activity.club.getImageCount());
            intent.putExtra("objectId", activity.club.getId());
            intent.putExtra("kind", 12);
            activity.startActivity(intent);
            return;
            
        case 2:
            // 确认要退出俱乐部吗？
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            // Only the confirm button acts, through a RegisterDialogConfirmListener built around
            // this listener; cancel just closes the dialog.
            builder.setTitle("真的要退出该俱乐部吗？")
                    .setPositiveButton("确定", new RegisterDialogConfirmListener(this))
                    .setNegativeButton("取消", null)
                    .show();
            break;
        }
	}

	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	ClubMenuListener(ClubBaseinfoActivity activity) {
		this.activity = activity;
	}
}
