/*
 * Image loading callback for event rows: when the host's avatar finishes, it checks whether the
 * row's avatar view still wants that address and otherwise shows the placeholder.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class EventAvatarLoadListener extends SimpleImageLoadingListener {

	final EventAdapter adapter;
	private final EventAdapter.EventViewHolder holder;

	EventAvatarLoadListener(EventAdapter adapter,
			EventAdapter.EventViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// 头像控件已被复用到其他地址时恢复默认头像
		if (!imageUri.equals(holder.avatarView.getTag())) {
			// The tag holds the address getView last set; when it differs, the bitmap just
			// displayed belongs to an earlier binding of this view.
			holder.avatarView.setImageResource(R.drawable.icon_user_avatar40b);
		}
		// Afterwards the tag is the empty string, matching what getView sets for hosts without an
		// avatar.
		holder.avatarView.setTag("");
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}
}
