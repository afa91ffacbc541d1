/*
 * Activity that declares fields for two URIs and an imkit PhotoFragment; its onCreate only calls
 * the superclass, so no view is set and the fields stay null.
 */
package io.rong.app.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import io.rong.imkit.tools.PhotoFragment;

public class PhotoActivity extends Activity {

    Uri mUri;

    Uri mDownloaded;

    PhotoFragment mPhotoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
