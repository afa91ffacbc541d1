/*
 * Checks, when a banner logo load finishes, whether the loaded URI still equals the URI in the
 * row's picture tag, and on a mismatch puts the banner placeholder back.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class WelfareSalesImageListener extends SimpleImageLoadingListener {

	final WelfareSalesAdapter adapter;
	private final WelfareSalesAdapter.ViewHolder holder;

	WelfareSalesImageListener(WelfareSalesAdapter adapter,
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
		if (!imageUri.equals(holder.picImage.getTag())) {
			holder.picImage
					.setImageResource(R.drawable.welfare_0yuansales_default_bg);
		}
		// Cleared after every completed load; a failed load skips this, leaving the URI in the
		// tag.
		holder.picImage.setTag("");
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	};

}
