/*
 * Handles Universal Image Loader callbacks for one club row's logo. When a load completes, it
 * compares the finished URI with the URI stored in the logo view's tag by ClubListAdapter. On a
 * mismatch it puts the placeholder back, and in every case it clears the tag afterwards. Start and
 * failure events are ignored.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ClubLogoLoadListener extends SimpleImageLoadingListener {
	private final ClubListAdapter.ClubViewHolder holder;
	final ClubListAdapter adapter;

	ClubLogoLoadListener(ClubListAdapter adapter, ClubListAdapter.ClubViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	/**
	 * The holder captured at construction is compared, not the callback's view argument. The tag
	 * is cleared whether or not the URIs match.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// the logo view now belongs to another url: show the placeholder
		if (!imageUri.equals(holder.logo.getTag())) {
			holder.logo.setImageResource(R.drawable.default_pic100b_circle);
		}
		holder.logo.setTag("");
	}
}
