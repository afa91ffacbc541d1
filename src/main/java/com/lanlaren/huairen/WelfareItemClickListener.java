/*
 * Item click handler for the welfare list that opens the detail screen for the tapped goods,
 * passing its kind and id.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.Goods;

class WelfareItemClickListener implements AdapterView.OnItemClickListener {

	final WelfareActivity welfareActivity;

	WelfareItemClickListener(WelfareActivity welfareActivity) {
		this.welfareActivity = welfareActivity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Row positions include a header, so arg2 of 1 is item 0; the header's -1 fails the range
		// check.
		int pos = arg2 - 1;
		if (welfareActivity.listData.getItems() != null) {
			if (pos >= 0 && pos < welfareActivity.listData.getItems().size()) {
				Goods welfare = welfareActivity.listData.getItems().get(pos);
				Intent welfareDetail = new Intent(welfareActivity, WelfareDetailActivity.class);
				welfareDetail.putExtra("welfareKind",
						welfareActivity.welfareKind);
				welfareDetail.putExtra("welfareId", welfare.getId());
				// The flag is true when the list has no shop id, that is 0 or less.
				welfareDetail.putExtra("showNaviRightShop", welfareActivity.shopId <= 0);
				welfareActivity.startActivity(welfareDetail);
			}
		}
	}

}
