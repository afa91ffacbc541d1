/*
 * Opens ImagePagerActivity when a post picture is tapped. It passes all the post's image URLs and
 * the tapped slot's index, so the pager starts at that picture. ForumDetailAdapter creates one
 * listener per visible slot. Rapid repeat taps are ignored.
 */
package app.list;

import android.content.Intent;
import android.view.View;

import com.lanlaren.huairen.activity.base.ImagePagerActivity;

import app.model.ForumPost;
import app.util.FastClickUtils;

class ForumPictureClickListener implements View.OnClickListener {
	final ForumDetailAdapter adapter;
	private final ForumPost forumItem;
	private final int imageIndex;

	ForumPictureClickListener(ForumDetailAdapter adapter, ForumPost forumItem, int imageIndex) {
		this.adapter = adapter;
		this.forumItem = forumItem;
		this.imageIndex = imageIndex;
	}
	
	@Override
	public void onClick(View v) {
		if (!FastClickUtils.isFastClick()) {
			Intent intent = new Intent(adapter.context, ImagePagerActivity.class);
			intent.putExtra("com.lanlaren.huairen.Images", forumItem.getImages());
			// imageIndex is the array index, so tapping the third picture passes 2.
			intent.putExtra("com.lanlaren.huairen.Image_Position", imageIndex);
			intent.putExtra("com.lanlaren.huairen.Show_Bottom", true);
			adapter.context.startActivity(intent);
		}
	}
}
