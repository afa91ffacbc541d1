package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import ao.b_2;
import ao.l_2;

/**
 * Avatar load callback for one MyReplyListAdapter row. Only the callback that receives the Bitmap
 * does anything.
 */
class MyReplyAvatarListener extends l_2 {
	final MyReplyListAdapter adapter;
	private final MyReplyListAdapter.ViewHolder holder;
    
    MyReplyAvatarListener(MyReplyListAdapter adapter, MyReplyListAdapter.ViewHolder holder) {
    	this.adapter = adapter;
        this.holder = holder;
    }
    
    @Override
    public void a(String imageUri, View view) {

    }
    
	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
    	// A tag that no longer matches the loaded URI means the row was rebound, so the
    	// placeholder is shown. The tag is cleared either way.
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
