/*
 * Fixes the confirm target at construction. The field is final and package-visible, so handlers in
 * this package can call onConfirm.
 */
package com.lanlaren.huairen;

/**
 * Base of a handler that asks the user to confirm an action before it is done. The dialog's
 * confirm button (DialogConfirmListener) calls target.onConfirm(), and the target does the work.
 */
abstract class ConfirmDialog {

	/**
	 * What carries out the confirmed action.
	 */
	interface ConfirmTarget {
		void onConfirm();
	}

	final ConfirmTarget target;

	ConfirmDialog(ConfirmTarget target) {
		this.target = target;
	}
}
