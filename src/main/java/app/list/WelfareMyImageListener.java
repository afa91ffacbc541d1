/*
 * Checks, when a logo load for an order row finishes, whether the loaded URI still equals the URI
 * in the row's picture tag, and on a mismatch puts the default picture back.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class WelfareMyImageListener extends SimpleImageLoadingListener {

	final WelfareMyAdapter adapter;
	private final WelfareMyAdapter.ViewHolder holder;

	WelfareMyImageListener(WelfareMyAdapter adapter,
			WelfareMyAdapter.ViewHolder holder) {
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
			holder.picImage.setImageResource(R.drawable.default_pic100b);
			
		}
		// Cleared after every completed load; a failed load skips this, leaving the URI in the
		// tag.
		holder.picImage.setTag("");
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	};

}
