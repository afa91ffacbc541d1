/*
 * Click handler for an employee row's delete control. It opens an AlertDialog asking whether to
 * delete this clerk, and only the positive button acts, through EmployeeDeleteConfirmListener.
 */
package app.list;

import android.app.AlertDialog;
import android.view.View;

import app.model.ShopInquiry;

class EmployeeDeleteClickListener implements View.OnClickListener {

	private final ShopInquiry employee;

	final EmployeeAdapter parent;

	EmployeeDeleteClickListener(EmployeeAdapter p, ShopInquiry employee) {
		this.parent = p;
		this.employee = employee;
	}

	@Override
	public void onClick(View view) {
		// The dialog uses the EmployeeAdapter's context, and AlertDialog needs an Activity context
		// to show.
		new AlertDialog.Builder(parent.context)
				.setTitle("确定要删除该店员吗？")
				.setMessage(null)
				.setPositiveButton("确定",
						new EmployeeDeleteConfirmListener(this, employee))
				.setNegativeButton("取消", null).show();

	}

}
