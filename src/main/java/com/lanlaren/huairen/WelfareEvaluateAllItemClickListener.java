/*
 * Item click handler for the full evaluation list that opens the reply list for the tapped
 * evaluation, passing the evaluation object as an extra.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.ShopEvaluation2;

class WelfareEvaluateAllItemClickListener implements
		AdapterView.OnItemClickListener {

	final WelfareEvaluateAllActivity welfareEvaluateAllActivity;

	WelfareEvaluateAllItemClickListener(WelfareEvaluateAllActivity welfareEvaluateAllActivity) {
		this.welfareEvaluateAllActivity = welfareEvaluateAllActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		int pos = arg2 - 1; // position 会从Header开始算起
		if (welfareEvaluateAllActivity.listData.getItems() != null) {
			// A header tap gives -1 and a position past the data exceeds the size, so both are
			// ignored; arg2 of 1 opens item 0.
			if (pos >= 0 && pos < welfareEvaluateAllActivity.listData.getItems().size()) {
				ShopEvaluation2 item = welfareEvaluateAllActivity.listData.getItems().get(pos);
				Intent welfareEvaluateDetail = new Intent(welfareEvaluateAllActivity, WelfareEvaluateReplyListActivity.class);
				welfareEvaluateDetail.putExtra("welfareEvaluateItem", item);
				welfareEvaluateAllActivity.startActivity(welfareEvaluateDetail);
			}
		}
	}

}
