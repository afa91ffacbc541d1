/*
 * Broadcasts "kBroadcast_PictureWord_ClickPicture" app-wide when a picture is tapped, carrying the
 * PictureWord captured at construction as the "pictureWordItem" extra.
 */
package app.list;

import android.content.Intent;
import android.view.View;

import com.lanlaren.huairen.WCApplication;

import app.model.PictureWord;

class PictureClickListener implements View.OnClickListener {

    private final PictureWord item;

    PictureClickListener(PictureWord item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction("kBroadcast_PictureWord_ClickPicture");
        intent.putExtra("pictureWordItem", item);
        WCApplication.getInstance().sendBroadcast(intent);
    }

}
