package com.lanlaren.huairen;

import android.app.Activity;
import android.content.Intent;

import com.lanlaren.huairen.activity.base.ImagePagerActivity;

import java.util.List;

/**
 * Photo helper of a screen; shows a list of picture URLs full screen in the image pager.
 */
class AddPhotoHelper {

	private final Activity activity;

	AddPhotoHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Opens ImagePagerActivity on the given URLs at position, with its page count shown.
	 */
	void showPicUrlList(List<String> urls, int position) {
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		intent.putExtra("com.lanlaren.huairen.Images", urls.toArray(new String[urls.size()]));
		intent.putExtra("com.lanlaren.huairen.Image_Position", position);
		intent.putExtra("com.lanlaren.huairen.Show_Bottom", true);
		activity.startActivity(intent);
	}
}
