/*
 * Dialog button handler that asks the item detail screen to flip its favorite state through
 * toggleFavorite.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ToggleFavoriteListener implements DialogInterface.OnClickListener {

	final ShopItemDetailActivity activity;

	ToggleFavoriteListener(ShopItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.toggleFavorite();
	}
}
