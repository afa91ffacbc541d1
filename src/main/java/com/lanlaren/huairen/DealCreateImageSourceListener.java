/*
 * Lets the user choose where a deal photo comes from: item 0 launches the camera and item 1 the
 * gallery picker. Both are started for a result, so the activity gets them back under request code
 * 0 or 2.
 */
package com.lanlaren.huairen;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

class DealCreateImageSourceListener implements DialogInterface.OnClickListener {

    final DealCreateActivity activity;

    DealCreateImageSourceListener(DealCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case 0:
                Intent intent = new Intent();
                ContentValues values = new ContentValues();
                // An empty MediaStore image row is inserted first so the camera has a Uri to write
                // into. The Uri is kept in the activity's photoUri field, where it outlives this
                // listener until the result arrives.
                activity.photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.photoUri);
                intent.setAction("android.media.action.IMAGE_CAPTURE");
                activity.startActivityForResult(intent, 0);
                break;
            case 1:
                Intent i2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(i2, 2);
                break;
            // Any other item index does nothing.
            default:
                break;
        }
    }
}
