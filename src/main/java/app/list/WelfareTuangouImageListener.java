/*
 * Checks, when a compact-row logo load finishes, whether the loaded URI still equals the URI in
 * the row's picture tag, and on a mismatch puts the default picture back.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class WelfareTuangouImageListener extends SimpleImageLoadingListener {

	final WelfareSalesAdapter adapter;
	private final WelfareSalesAdapter.ViewHolder holder;

	WelfareTuangouImageListener(WelfareSalesAdapter adapter,
			WelfareSalesAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		if (!imageUri.equals(holder.tuangouPicImage.getTag())) {
			holder.tuangouPicImage
					.setImageResource(R.drawable.default_pic100b);
		}
		// Cleared after every completed load; a failed load skips this, leaving the URI in the
		// tag.
		holder.tuangouPicImage.setTag("");
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	};

}
