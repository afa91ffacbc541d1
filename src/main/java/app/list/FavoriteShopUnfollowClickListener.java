/*
 * Click handler for a favourite shop row's unfollow control. It opens an AlertDialog asking
 * whether to stop following the shop, and only the positive button acts, through
 * FavoriteShopUnfollowConfirmListener.
 */
package app.list;

import android.app.AlertDialog;
import android.view.View;

import app.model.ShopRecord;

class FavoriteShopUnfollowClickListener implements View.OnClickListener {

	private final ShopRecord shop;

	final FavoriteShopAdapter parent;

	FavoriteShopUnfollowClickListener(FavoriteShopAdapter p,
			ShopRecord shop) {
		this.parent = p;
		this.shop = shop;
	}

	@Override
	public void onClick(View view) {
		// The dialog uses the FavoriteShopAdapter's context, and AlertDialog needs an Activity
		// context to show.
		new AlertDialog.Builder(parent.context)
				.setTitle("不再关注该店铺吗？")
				.setMessage(null)
				.setPositiveButton("确定",
						new FavoriteShopUnfollowConfirmListener(this, shop))
				.setNegativeButton("取消", null).show();

	}

}
