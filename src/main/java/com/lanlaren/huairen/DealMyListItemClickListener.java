/*
 * Opens the detail screen for a tapped row of the user's own deal list. It reads the Deal straight
 * from the activity's dealData after shifting the position by one and bounds-checking it. Deals
 * outside the allowed statuses show a toast instead.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.Deal;

class DealMyListItemClickListener implements AdapterView.OnItemClickListener {

	final DealMyListActivity activity;

	DealMyListItemClickListener(DealMyListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 1 is the first item; position 0 drops to -1 and fails the check.
		position = position - 1;
		if (activity.dealData.getItems() != null && position >= 0
				&& position < activity.dealData.getItems().size()) {
			Deal deal = (Deal) activity.dealData.getItems().get(position);
			if(deal.getStatus()!=1 && deal.getStatus()!=2 && deal.getStatus() !=3 && deal.getStatus()!=101 && deal.getStatus() !=102 && deal.getStatus()!=103) {//其他状态不可点击
				WCApplication.showToast("不可点击"+"\n"+"如有疑问,请联系我们");
				return;
			}
			Intent intent = new Intent(activity, DealDetailActivity.class);
			intent.putExtra("dealItem", deal);
			intent.putExtra("dealKind", activity.dealKind);
			// The origin flags mark this as the user's own publication, not a favorite.
			intent.putExtra("fromFavorite", false);
			intent.putExtra("fromMyPublish", true);			
			activity.startActivity(intent);
		}
	}
}
