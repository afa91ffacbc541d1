/*
 * Runs once deletion is confirmed. It sends a broadcast carrying the employee id, and whichever
 * receiver is registered for the action performs the delete. The context is reached through the
 * click listener's EmployeeAdapter.
 */
package app.list;

import android.content.DialogInterface;
import android.content.Intent;

import app.model.ShopInquiry;

class EmployeeDeleteConfirmListener implements DialogInterface.OnClickListener {

	private final ShopInquiry employee;

	final EmployeeDeleteClickListener parent;

	EmployeeDeleteConfirmListener(EmployeeDeleteClickListener p,
			ShopInquiry employee) {
		this.parent = p;
		this.employee = employee;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		// The action and the "toDeleteMemberId" key must match the receiver's strings exactly.
		intent.setAction("kBroadcast_ShopManageEmployee_DeleteMember");
		intent.putExtra("toDeleteMemberId", employee.getId());
		parent.parent.context.sendBroadcast(intent);
	}

}
