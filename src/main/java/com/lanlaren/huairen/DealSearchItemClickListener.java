/*
 * Opens the detail of a tapped search result. The position is shifted by one and bounds-checked
 * against searchData, and deals outside the allowed statuses show a toast. Otherwise an analytics
 * event named for the dealKind is tracked and DealDetailActivity starts with both origin flags
 * false.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.Deal;
import app.util.AppHelper;

class DealSearchItemClickListener implements AdapterView.OnItemClickListener {

	final DealSearchForKeyActivity activity;

	DealSearchItemClickListener(DealSearchForKeyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Adapter position 0 is not a result; position 1 reads item 0.
		position = position - 1;
		if (activity.searchData.getItems() != null && position >= 0
				&& position < activity.searchData.getItems().size()) {
			Deal deal = (Deal) activity.searchData.getItems().get(position);
			if(deal.getStatus()!=1 && deal.getStatus()!=2 && deal.getStatus() !=3 && deal.getStatus()!=101 && deal.getStatus() !=102 && deal.getStatus()!=103) {//其他状态不可点击
				WCApplication.showToast("不可点击"+"\n"+"如有疑问,请联系我们");
				return;
			}
			// Kinds 1, 2, 5 and 3 each track their own event name; any other kind tracks nothing
			// but still opens the detail.
			switch (activity.dealKind) {
			case 1:
				AppHelper.trackEvent(activity, "UGToDetail");
				break;
			case 2:
				AppHelper.trackEvent(activity, "HouseToDetail");
				break;
			case 5:
				AppHelper.trackEvent(activity, "CarToDetail");
				break;
			case 3:
				AppHelper.trackEvent(activity, "JobToDetail");
				break;
			}
			Intent intent = new Intent(activity, DealDetailActivity.class);
			intent.putExtra("dealItem", deal);
			intent.putExtra("dealKind", activity.dealKind);
			intent.putExtra("fromFavorite", false);
			intent.putExtra("fromMyPublish", false);			
			activity.startActivity(intent);
		}
	}
}
