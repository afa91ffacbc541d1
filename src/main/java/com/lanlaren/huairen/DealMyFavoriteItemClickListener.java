/*
 * Opens the detail screen for a tapped row of the favorites list. The adapter position is shifted
 * down by one and bounds-checked against the activity's favoriteData items. The record is then
 * unwrapped to its Deal according to the activity's dealKind. Deals whose status is outside the
 * allowed set show a toast; the rest start DealDetailActivity flagged as coming from favorites.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.CarDeal;
import app.model.Deal;
import app.model.DealEntry;
import app.model.DealRecord;
import app.model.HouseDeal;
import app.model.GoodsDeal;

class DealMyFavoriteItemClickListener implements
		AdapterView.OnItemClickListener {

	final DealMyFavoriteActivity activity;

	DealMyFavoriteItemClickListener(DealMyFavoriteActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Adapter position 0 is not a data row: tapping position 3 reads item 2, and position 0
		// becomes -1 and is rejected by the check below.
		position = position - 1;
		DealRecord record;
		if (activity.favoriteData.getItems() != null && position >= 0
				&& position < activity.favoriteData.getItems().size()) {
			record = (DealRecord) activity.favoriteData.getItems().get(position);
			Deal deal = null;
			// Each kind stores the deal in a different record type: 1 DealEntry, 2 HouseDeal, 3
			// GoodsDeal, 5 CarDeal.
			switch (activity.dealKind) {
			case 1:
				deal = ((DealEntry)record).getDealItem();
				break;
			case 2:
				deal = ((HouseDeal)record).getItem();
				break;
			case 3:
				deal = ((GoodsDeal)record).getItem();
				break;
			case 5:
				deal = ((CarDeal)record).getItem();
				break;
			}
			// Only statuses 1, 2, 3, 101, 102 and 103 open the detail. Any other status shows a
			// toast saying the item can't be opened and to contact support.
			if (deal.getStatus()!=1 && deal.getStatus()!=2 && deal.getStatus() !=3 && deal.getStatus()!=101 && deal.getStatus() !=102 && deal.getStatus()!=103) {//其他状态不可点击
				WCApplication.showToast("不可点击"+"\n"+"如有疑问,请联系我们");
				return;
			}
			Intent intent = new Intent(activity.getActivity(),
					DealDetailActivity.class);
			// DealDetailActivity receives the deal itself, its kind and two origin flags; here
			// fromFavorite is true and fromMyPublish is false.
			intent.putExtra("dealItem", deal);
			intent.putExtra("dealKind", activity.dealKind);
			intent.putExtra("fromFavorite", true);
			intent.putExtra("fromMyPublish", false);
			activity.getActivity().startActivity(intent);
		}
	}
}
