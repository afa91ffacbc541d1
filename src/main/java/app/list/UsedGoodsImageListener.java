/*
 * Protects a used-goods picture from stale loads. When a load completes, the finished URI is
 * compared with the tag on the holder's picImage. If they differ, the default_pic70 placeholder
 * replaces the loaded bitmap.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class UsedGoodsImageListener extends SimpleImageLoadingListener{
	private final FavoriteUsedGoodsAdapter.UsedGoodsViewHolder holder;
	final FavoriteUsedGoodsAdapter adapter;

	UsedGoodsImageListener(FavoriteUsedGoodsAdapter adapter,FavoriteUsedGoodsAdapter.UsedGoodsViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
		// A mismatch means the view was given another URI after this load began. The tag is then
		// set to an empty string.
		if(!imageUri.equals(holder.picImage.getTag())){
			holder.picImage.setImageResource(R.drawable.default_pic70);
		}
		holder.picImage.setTag("");
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

}
