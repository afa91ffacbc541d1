/*
 * Per-picture version of the avatar check. When a picture load completes, the finished URI is
 * compared with the tag ForumDetailAdapter set on that image view. If the view now expects a
 * different picture, default_pic600400 is put back.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ForumPictureImageListener extends SimpleImageLoadingListener {
	final ForumDetailAdapter adapter;
	private final ImageView imageView;
	
	ForumPictureImageListener(ForumDetailAdapter adapter, ImageView imageView) {
		this.adapter = adapter;
		this.imageView = imageView;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
		// A different tag means the slot was rebound, or hidden with an empty tag, after the load
		// began. The tag is set to an empty string after the check.
		if(!imageUri.equals(imageView.getTag())){
			imageView.setImageResource(R.drawable.default_pic600400);
		}
		imageView.setTag("");
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

}
