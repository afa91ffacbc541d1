package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import app.model.Comment2;

/**
 * Opens the reply list for a tapped evaluation.
 */
class EvaluateAllItemClickListener implements AdapterView.OnItemClickListener {

	final WCEvaluateAllActivity activity;

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List position 0 is not a data row, so position maps to item position - 1. For example,
		// position 3 opens item 2.
		int index = position - 1;
		// Taps outside the item range, or while the list is null, are ignored.
		if (activity.evaluateCache.getItems() != null && index >= 0 && index < activity.evaluateCache.getItems().size()) {
			Comment2 comment = (Comment2) activity.evaluateCache.getItems().get(index);
			Intent intent = new Intent(activity, WCEvaluateReplyListActivity.class);
			intent.putExtra("shopEvaluateItem", comment);
			activity.startActivity(intent);
		}
	}

	EvaluateAllItemClickListener(WCEvaluateAllActivity activity) {
		this.activity = activity;
	}
}
