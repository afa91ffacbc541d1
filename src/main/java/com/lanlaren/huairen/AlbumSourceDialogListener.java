/*
 * Handles the choice in the photo-source dialog: item 0 starts the camera, item 1 opens the
 * gallery picker, and any other index does nothing.
 */
package com.lanlaren.huairen;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

class AlbumSourceDialogListener implements android.content.DialogInterface.OnClickListener {

	final WCShopManageAlbumActivity activity;

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		default:
			break;

		case 0:
			Intent intent = new Intent();
			// 调用照相机
			ContentValues values = new ContentValues();
			// An empty image row is inserted first and its URI is kept on the activity, so the
			// camera writes its picture there and the activity still holds that URI when request
			// code 0 returns.
			activity.photoUri = activity.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.photoUri);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			activity.startActivityForResult(intent, 0);
			break;

		case 1:
			Intent intent1 = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Gallery results come back under request code 2, separate from the camera's code 0.
			activity.startActivityForResult(intent1, 2);
			break;
		}
	}

	AlbumSourceDialogListener(WCShopManageAlbumActivity activity) {
		super();
		this.activity = activity;
	}
}
