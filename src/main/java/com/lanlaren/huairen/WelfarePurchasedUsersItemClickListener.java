/*
 * Item click handler for the list of users who bought a welfare: the tapped order's user opens in
 * the home page screen by id and username.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.User2;
import app.model.WelfareOrder;

class WelfarePurchasedUsersItemClickListener implements
		AdapterView.OnItemClickListener {

	final WelfarePurchasedUsersActivity welfarePurchasedUsersActivity;

	WelfarePurchasedUsersItemClickListener(WelfarePurchasedUsersActivity welfarePurchasedUsersActivity) {
		this.welfarePurchasedUsersActivity = welfarePurchasedUsersActivity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Positions include a header row, so arg2 of 1 maps to order 0; the header's -1 and
		// positions past the list fail the range check.
		int pos = arg2 - 1;
		if (welfarePurchasedUsersActivity.listData.getItems() != null) {
			if (pos >= 0 && pos < welfarePurchasedUsersActivity.listData.getItems().size()) {
				WelfareOrder order = welfarePurchasedUsersActivity.listData.getItems().get(pos);
				User2 user = order.getUser();
				Intent myHomePage = new Intent(welfarePurchasedUsersActivity,
						MyHomePageActivity.class);
				myHomePage.putExtra("userId", user.getId());
				myHomePage.putExtra("username", user.getUsername());
				welfarePurchasedUsersActivity.startActivity(myHomePage);
			}
		}
	}

}
