/*
 * Puts the default avatar back when an avatar load finishes for an image view that now expects a
 * different URI. ForumDetailAdapter sets the avatar view's tag to the URI just before each load
 * and passes this listener, so the tag records which load is current.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ForumAvatarImageListener extends SimpleImageLoadingListener{
	final ForumDetailAdapter adapter;
	private final ForumDetailAdapter.ForumDetailViewHolder holder;

	ForumAvatarImageListener(ForumDetailAdapter adapter, ForumDetailAdapter.ForumDetailViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
		// The tag holds the URI last requested for this row. If it differs, the row was rebound
		// after this load began, so the placeholder replaces the finished bitmap. The tag is then
		// set to an empty string.
		if(!imageUri.equals(holder.avatarImage.getTag())){
			holder.avatarImage.setImageResource(R.drawable.icon_user_avatar40b);
		}
		holder.avatarImage.setTag("");
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

}
