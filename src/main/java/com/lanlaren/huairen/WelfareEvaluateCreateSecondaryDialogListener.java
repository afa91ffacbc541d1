/*
 * Dialog button handler that, like the primary one, closes the evaluation creation screen with
 * RESULT_OK and an empty bundle.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class WelfareEvaluateCreateSecondaryDialogListener implements DialogInterface.OnClickListener {
	
	final WelfareEvaluateCreateActivity.SecondaryDialogOwner dialogOwner;

	WelfareEvaluateCreateSecondaryDialogListener(WelfareEvaluateCreateActivity.SecondaryDialogOwner dialogOwner) {
		this.dialogOwner = dialogOwner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		Bundle args = new Bundle();
		intent.putExtras(args);
		// setResult comes before finish so the caller's onActivityResult sees RESULT_OK; a result
		// set after finish would not be delivered.
		dialogOwner.welfareEvaluateCreateActivity.setResult(Activity.RESULT_OK, intent);
		dialogOwner.welfareEvaluateCreateActivity.finish();
	}

}
