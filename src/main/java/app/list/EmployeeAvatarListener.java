/*
 * Reveals an employee avatar once its image loads, but only when the loaded URL is still the one
 * tagged on the holder's avatar view.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class EmployeeAvatarListener extends SimpleImageLoadingListener {

    private final EmployeeAdapter.EmployeeHolder holder;

    EmployeeAvatarListener(EmployeeAdapter.EmployeeHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A mismatch means the row was rebound to another employee, so the view stays hidden; in
        // either case the tag is emptied afterwards.
        if (!imageUri.equals(holder.avatar.getTag())) {
            holder.avatar.setVisibility(View.INVISIBLE);
        }
        else {
            holder.avatar.setVisibility(View.VISIBLE);
        }

        holder.avatar.setTag("");
    }
}
