/*
 * Completion callback for the picture loads started by DealHouseSimpleAdapter. It falls back to
 * the placeholder when the row's image view no longer expects the finished URI, then clears that
 * expected URI.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class DealHouseSimpleImageListener extends SimpleImageLoadingListener {
	private final DealHouseSimpleAdapter.DealHouseSimpleHolder holder;
	final DealHouseSimpleAdapter adapter;
	
	DealHouseSimpleImageListener(DealHouseSimpleAdapter thisAdapter, DealHouseSimpleAdapter.DealHouseSimpleHolder holderTag) {
		super();
		adapter = thisAdapter;
		holder = holderTag;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}
	
	/**
	 * It reads the holder's image view instead of the view argument, and compares that view's tag,
	 * which the adapter set just before the load, with the finished URI.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		// the row was reused for another item meanwhile; fall back to the placeholder
		if (!imageUri.equals(holder.picImageView.getTag())) {
			holder.picImageView.setImageResource(R.drawable.default_pic70);
		}
		holder.picImageView.setTag("");
	}
	
	/**
	 * This is left empty; on failure, the display options already show the placeholder.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}
	
}
