/*
 * Opens the management view of a shop tapped in the user's shop list, but only for shops whose
 * status is 1. Any other status shows a toast saying the shop cannot be managed yet. A tracking
 * event is recorded before navigating, and the result comes back with request code 1001.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.Shop;
import app.util.AppHelper;

class ShopItemClickListener implements AdapterView.OnItemClickListener {

	final ShopMyActivity activity;

	ShopItemClickListener(ShopMyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row index is lowered by one, so row 1 maps to shop 0 and row 0 is rejected; a null
		// list or an out-of-range row does nothing.
		position -= 1;
		if (activity.shopData.getItems() != null && position >= 0
				&& position < activity.shopData.getItems().size()) {
			Shop item = activity.shopData.getItems().get(position);

			// A null entry takes the toast branch as well, the same as a shop whose status is not
			// 1.
			if (item != null && item.getStatus() == 1) {

				AppHelper.trackEvent(activity, "MyShopToDetail");// 我的商铺

				Intent intent = new Intent(activity, ShopDetailActivity.class);
				intent.putExtra("fromMyShopManage", true);
				intent.putExtra("shopId", item.getId());
				activity.startActivityForResult(intent, 1001);
			} else {
				WCApplication.showToast("暂时不可管理\n如有疑问,请联系我们");
			}
		}
	}
}
