/*
 * Reads the phone number typed into the dialog's text field when its button is pressed and, if the
 * trimmed text is exactly 11 characters long, asks the employee screen to add that member.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.widget.EditText;

class AddMemberDialogListener implements DialogInterface.OnClickListener {

	final ShopManageEmployeeActivity activity;

	private final EditText input;

	AddMemberDialogListener(ShopManageEmployeeActivity activity,
			EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.phone = input.getText().toString().trim();
		// Only the length is checked, so 11 characters of any kind pass; the trimmed text is
		// stored on the activity's phone field even when it is rejected.
		if (activity.phone.length() != 11) {
			WCApplication.showToast("请输入11位手机号码");
		} else {
			activity.addMemberByPhone(activity.phone);
		}
	}
}
