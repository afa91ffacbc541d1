/*
 * Dialog button handler that shares the welfare's share content through AppHelper, reaching the
 * activity through the dialog owner.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

import app.util.AppHelper;

/**
 * 分享对话框
 */
class WelfareDetailShareDialogListener implements DialogInterface.OnClickListener {

	final WelfareDetailActivity.ShareDialogOwner dialogOwner;

	WelfareDetailShareDialogListener(WelfareDetailActivity.ShareDialogOwner dialogOwner) {
		this.dialogOwner = dialogOwner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// welfare is read at click time, not when the listener is built.
		AppHelper
				.shareContent(dialogOwner.welfareDetailActivity, dialogOwner.welfareDetailActivity.welfare.getShare());
	}

}
