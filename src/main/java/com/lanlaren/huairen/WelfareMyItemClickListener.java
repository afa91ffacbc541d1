/*
 * Item click handler for the user's welfare order list that opens the detail screen with the
 * tapped order passed as an extra.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.WelfareOrder;

class WelfareMyItemClickListener implements AdapterView.OnItemClickListener {

	final WelfareMyActivity welfareMyActivity;

	WelfareMyItemClickListener(WelfareMyActivity welfareMyActivity) {
		this.welfareMyActivity = welfareMyActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The header row shifts positions by one: arg2 of 1 is order 0, and a header tap (-1) or a
		// position past the list is ignored.
		int pos = arg2 - 1;
		if (welfareMyActivity.listData.getItems() != null) {
			if (pos >= 0 && pos < welfareMyActivity.listData.getItems().size()) {
				WelfareOrder item = welfareMyActivity.listData.getItems().get(pos);
				Intent welfareMyDetail = new Intent(welfareMyActivity, WelfareMyDetailActivity.class);
				welfareMyDetail.putExtra("welfareReserveItem", item);
				welfareMyActivity.startActivity(welfareMyDetail);
			}
		}
	}

}
