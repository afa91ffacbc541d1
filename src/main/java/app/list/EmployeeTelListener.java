/*
 * A click listener created per row with the employee to call. It reaches the Activity through the
 * adapter's context field to start the dialer.
 */
package app.list;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.model.ShopInquiry;

/**
 * Taps on a shop employee's phone area open the dialer with the employee's number.
 */
class EmployeeTelListener implements View.OnClickListener {

	private final ShopInquiry employee;

	final EmployeeAdapter adapter;

	EmployeeTelListener(EmployeeAdapter adapter, ShopInquiry employee) {
		this.adapter = adapter;
		this.employee = employee;
	}

	@Override
	public void onClick(View view) {
		// ACTION_DIAL only fills in the number; the user still places the call.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		// The phone string is appended as is, so a null phone yields the text tel:null.
		intent.setData(Uri.parse("tel:" + employee.getPhone()));
		adapter.context.startActivity(intent);
	}

}
