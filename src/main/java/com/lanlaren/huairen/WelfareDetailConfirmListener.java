/*
 * Dialog button handler that forwards the click to the welfare detail activity's
 * confirmDialogAction; the dialog and button index are ignored.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class WelfareDetailConfirmListener implements DialogInterface.OnClickListener {

	final WelfareDetailActivity welfareDetailActivity;

	WelfareDetailConfirmListener(WelfareDetailActivity welfareDetailActivity) {
		this.welfareDetailActivity = welfareDetailActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		welfareDetailActivity.confirmDialogAction();
	}

}
