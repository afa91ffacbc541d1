/*
 * Dialog button handler that, whichever button it is attached to, makes the owning listener's
 * activity quit the club.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class RegisterDialogConfirmListener implements DialogInterface.OnClickListener {

	final ClubMenuListener dialogOwner;

	RegisterDialogConfirmListener(ClubMenuListener dialogOwner) {
		this.dialogOwner = dialogOwner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialogOwner.activity.quitClub();
	}

}
