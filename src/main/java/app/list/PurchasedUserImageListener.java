/*
 * Checks, when a purchased-user avatar load finishes, whether the loaded URI still equals the URI
 * the adapter last stored in that row's avatar tag, and on a mismatch puts the placeholder avatar
 * back into the view.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class PurchasedUserImageListener extends SimpleImageLoadingListener {

	final PurchasedUsersAdapter adapter;
	private final PurchasedUsersAdapter.ViewHolder holder;

	PurchasedUserImageListener(PurchasedUsersAdapter adapter,
			PurchasedUsersAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		if (!imageUri.equals(holder.avatarImage.getTag())) {
			holder.avatarImage
					.setImageResource(R.drawable.icon_user_avatar40b);
		}
		// Cleared after every completed load, matched or not; a failed load skips this and leaves
		// the URI in the tag.
		holder.avatarImage.setTag("");
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	};

}
