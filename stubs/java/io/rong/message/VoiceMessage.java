// Stand-in for the RongIM SDK's io.rong.message.VoiceMessage (the real SDK can't be had here):
// a recorded voice message, known by the Uri of its sound file.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {

    private final Uri uri;

    private VoiceMessage(Uri uri) {
        this.uri = uri;
    }

    /**
     * Takes no duration here, unlike the SDK's VoiceMessage.obtain.
     */
    public static VoiceMessage obtain(Uri uri) {
        return new VoiceMessage(uri);
    }

    public Uri getUri() {
        return uri;
    }
}
