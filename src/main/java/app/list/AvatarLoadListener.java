/*
 * Image-load callback for one comment row's avatar. When a load finishes, it compares the URI with
 * the avatar view's tag, and on a mismatch it shows the default avatar icon. It then clears the
 * tag.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class AvatarLoadListener extends SimpleImageLoadingListener {
	final CommentListAdapter adapter;
	private final CommentListAdapter.ViewHolder holder;
    
    AvatarLoadListener(CommentListAdapter adapter, CommentListAdapter.ViewHolder holder) {
    	this.adapter = adapter;
        this.holder = holder;
    }
    
    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }
    
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    	// getView stores the URI it last asked for in the tag. A different value means this row
    	// was rebound to another comment before the load ended.
    	if (!imageUri.equals(holder.avatarView.getTag())) {
			holder.avatarView.setImageResource(R.drawable.icon_user_avatar40b);
		}
		holder.avatarView.setTag("");
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		
	}
}
