/*
 * Completion callback for the picture loads started by DealHouseAdapter. When a load finishes, it
 * checks whether the row's image view still expects that URI, resets the view to the placeholder
 * if it does not, and then clears the expected URI.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class DealHouseImageListener extends SimpleImageLoadingListener {
	private final DealHouseAdapter.DealHouseHolder holder;
	final DealHouseAdapter adapter;
	
	DealHouseImageListener(DealHouseAdapter thisAdapter, DealHouseAdapter.DealHouseHolder holderTag) {
		super();
		adapter = thisAdapter;
		holder = holderTag;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}
	
	/**
	 * It works on the holder's image view rather than the view argument, so it acts on whichever
	 * item the holder's row now shows.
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
	 * Failures need no code here, because the display options' showImageOnFail placeholder covers
	 * them.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}
}
