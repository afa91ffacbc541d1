/*
 * Handles the photo source choice on the forum creation screen. Item 0 creates an empty MediaStore
 * image entry, stores its Uri in the activity's photoUri and launches the camera with request code
 * 0. Item 1 opens the gallery picker with request code 2.
 */
package com.lanlaren.huairen;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

class ForumCreatePhotoSourceListener implements DialogInterface.OnClickListener
{

	final ForumCreateActivity activity;

	ForumCreatePhotoSourceListener(ForumCreateActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			// 相机
			Intent intent = new Intent();
			// 指定开启系统相机的Action
			ContentValues values = new ContentValues();
			// The camera writes the picture to this Uri through EXTRA_OUTPUT; keeping the Uri on
			// the activity keeps it available after the camera returns.
			activity.photoUri = activity.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.photoUri);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			activity.startActivityForResult(intent, 0);
			break;
		case 1:
			// 系统相册
			Intent albumIntent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			activity.startActivityForResult(albumIntent,
					2);
			break;
		}
	}
}
