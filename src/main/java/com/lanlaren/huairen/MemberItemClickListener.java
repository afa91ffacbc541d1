/*
 * Opens the remark-name editor for a tapped member row. It passes the whole member record and asks
 * for a result with request code 1001.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.ShopInquiry;

class MemberItemClickListener implements AdapterView.OnItemClickListener {

	final ShopManageEmployeeActivity activity;

	MemberItemClickListener(ShopManageEmployeeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row index is lowered by one, so row 1 maps to member 0 and row 0 is rejected; a null
		// list or an out-of-range row does nothing.
		position -= 1;
		if (activity.memberData.getItems() != null && position >= 0
				&& position < activity.memberData.getItems().size()) {
			ShopInquiry item = activity.memberData.getItems().get(position);
			Intent intent = new Intent(activity,
					ShopManageEmployeeUpdateRemarkNameActivity.class);
			intent.putExtra("originShopMemberItem", item);
			activity.startActivityForResult(intent, 1001);
		}
	}
}
