/*
 * Dialog button handler that forwards the click to the welfare detail activity's
 * confirmAlternateDialogAction, leaving all the work to that method.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class WelfareDetailAlternateConfirmListener implements DialogInterface.OnClickListener {

	final WelfareDetailActivity welfareDetailActivity;

	WelfareDetailAlternateConfirmListener(WelfareDetailActivity welfareDetailActivity) {
		this.welfareDetailActivity = welfareDetailActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		welfareDetailActivity.confirmAlternateDialogAction();
	}

}
