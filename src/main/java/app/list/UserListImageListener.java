/*
 * Loading callback created by FollowUserListAdapter for each avatar. On completion it checks
 * whether the avatar is still tagged with the finished URI, then clears the tag to an empty
 * string.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class UserListImageListener extends SimpleImageLoadingListener {

	final FollowUserListAdapter adapter;

	private final FollowUserListAdapter.ViewHolder holder;

	UserListImageListener(FollowUserListAdapter a, FollowUserListAdapter.ViewHolder h) {
		this.adapter = a;
		this.holder = h;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The recycled row now expects another image, so show the default one
		if (!imageUri.equals(holder.avatar.getTag())) {
			holder.avatar.setImageResource(R.drawable.icon_user_avatar40b);
		}
		// The tag is cleared after every completion, whether or not it matched.
		holder.avatar.setTag("");
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

}
