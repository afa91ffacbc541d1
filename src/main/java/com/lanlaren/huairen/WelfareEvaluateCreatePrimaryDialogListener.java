/*
 * Dialog button handler that ends the evaluation creation screen with RESULT_OK and an intent
 * holding an empty bundle.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class WelfareEvaluateCreatePrimaryDialogListener implements DialogInterface.OnClickListener {
	
	final WelfareEvaluateCreateActivity.PrimaryDialogOwner dialogOwner;

	WelfareEvaluateCreatePrimaryDialogListener(WelfareEvaluateCreateActivity.PrimaryDialogOwner dialogOwner) {
		this.dialogOwner = dialogOwner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		Bundle args = new Bundle();
		intent.putExtras(args);
		// The result is set before finish so the calling activity receives RESULT_OK in
		// onActivityResult; the empty bundle carries no data.
		dialogOwner.welfareEvaluateCreateActivity.setResult(Activity.RESULT_OK, intent);
		dialogOwner.welfareEvaluateCreateActivity.finish();
	}

}
