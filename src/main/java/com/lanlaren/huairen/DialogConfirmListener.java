/*
 * Forwards the dialog's click to the owning ConfirmDialog's target through onConfirm, whichever
 * button fired it.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {
	
	final ConfirmDialog owner;

	DialogConfirmListener(
			final ConfirmDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		owner.target.onConfirm();
	}
	
}
