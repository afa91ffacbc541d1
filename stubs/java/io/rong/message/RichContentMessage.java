// Stand-in for the RongIM SDK's io.rong.message.RichContentMessage (the real SDK can't be had
// here): a picture-and-text message.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {

    private final String title;
    private final String content;

    private RichContentMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public static RichContentMessage obtain(String title, String content) {
        return new RichContentMessage(title, content);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
