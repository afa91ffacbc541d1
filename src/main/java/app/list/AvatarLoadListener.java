package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import ao.b_2;
import ao.l_2;

/**
 * Avatar load callback for one CommentListAdapter row. Only the callback that receives the Bitmap
 * does anything.
 */
class AvatarLoadListener extends l_2 {
	final CommentListAdapter adapter;
	private final CommentListAdapter.ViewHolder holder;
    
    AvatarLoadListener(CommentListAdapter adapter, CommentListAdapter.ViewHolder holder) {
    	this.adapter = adapter;
        this.holder = holder;
    }
    
    @Override
    public void a(String imageUri, View view) {

    }
    
	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
    	// If the tag no longer matches the loaded URI, the row was rebound, so the placeholder is
    	// shown. The tag is then cleared either way.
    	if (!imageUri.equals(holder.avatarView.getTag())) {
			holder.avatarView.setImageResource(R.drawable.icon_user_avatar40b);
		}
		holder.avatarView.setTag("");
	}

	@Override
	public void a(String imageUri, View view,
			b_2 failReason) {
		
	}
}
