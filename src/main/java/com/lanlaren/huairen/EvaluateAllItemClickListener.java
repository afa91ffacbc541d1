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

	public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
		// List position 0 is not a data row, so position i maps to item i - 1. For example,
		// position 3 opens item 2.
		int j = i - 1;
		// Taps outside the item range, or while the list is null, are ignored.
		if (activity.evaluateCache.getItems() != null && j >= 0 && j < activity.evaluateCache.getItems().size()) {
			Comment2 sharecomment = (Comment2) activity.evaluateCache.getItems().get(j);
			Intent intent = new Intent(activity, WCEvaluateReplyListActivity.class);
			intent.putExtra("shopEvaluateItem", sharecomment);
			activity.startActivity(intent);
		}
	}

	EvaluateAllItemClickListener(WCEvaluateAllActivity wcevaluateallactivity) {
		activity = wcevaluateallactivity;
	}
}
