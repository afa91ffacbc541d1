/*
 * Runs once unfollowing is confirmed. It broadcasts the shop id under "shopId", and the receiver
 * registered for the action removes the favourite. The context is reached through the click
 * listener's FavoriteShopAdapter.
 */
package app.list;

import android.content.DialogInterface;
import android.content.Intent;

import app.model.ShopRecord;

class FavoriteShopUnfollowConfirmListener implements
		DialogInterface.OnClickListener {

	private final ShopRecord shop;

	final FavoriteShopUnfollowClickListener parent;

	FavoriteShopUnfollowConfirmListener(
			FavoriteShopUnfollowClickListener p, ShopRecord shop) {
		this.parent = p;
		this.shop = shop;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		// The action and the extra key must match the receiver's strings exactly.
		intent.setAction("kBroadcast_MyFavoritedShops_DeleteFavorite");
		intent.putExtra("shopId", shop.getShopId());
		parent.parent.context.sendBroadcast(intent);
	}

}
