package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import ao.b_2;
import ao.l_2;

/**
 * Only the overload that receives the Bitmap acts; the other two overrides are left empty.
 */
class WaitingMemberAvatarLoadListener extends l_2 {

	final WaitingMemberAdapter adapter;
	private final WaitingMemberAdapter.WaitingMemberViewHolder holder;

	WaitingMemberAvatarLoadListener(WaitingMemberAdapter adapter,
			WaitingMemberAdapter.WaitingMemberViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void a(String imageUri, View view) {
		
	}

	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
		// 头像控件已被复用到其他地址时恢复默认头像
		if (!imageUri.equals(holder.avatarView.getTag())) {
			holder.avatarView
					.setImageResource(R.drawable.icon_user_avatar40b);
		}
		// Clearing the tag ends this binding, so a later callback for the same URL no longer
		// matches.
		holder.avatarView.setTag("");
	}

	@Override
	public void a(String imageUri, View view, b_2 failReason) {
		
	}
}
