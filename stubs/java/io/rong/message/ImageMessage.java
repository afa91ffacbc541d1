// Stand-in for the RongIM SDK's io.rong.message.ImageMessage (the real SDK can't be had here):
// a picture message, known by its local file and its uploaded copy.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

    private final Uri localUri;
    private final Uri remoteUri;

    private ImageMessage(Uri localUri, Uri remoteUri) {
        this.localUri = localUri;
        this.remoteUri = remoteUri;
    }

    public static ImageMessage obtain(Uri localUri, Uri remoteUri) {
        return new ImageMessage(localUri, remoteUri);
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }
}
