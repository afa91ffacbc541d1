// Stand-in for the RongIM SDK's io.rong.notification.PushNotificationMessage (the real SDK can't
// be had here): a push that arrives while the chat is not connected.
package io.rong.notification;

import io.rong.imlib.model.Conversation;

public class PushNotificationMessage {

    private final Conversation.ConversationType conversationType;
    private final String objectName;
    private final String content;

    public PushNotificationMessage(Conversation.ConversationType conversationType, String objectName, String content) {
        this.conversationType = conversationType;
        this.objectName = objectName;
        this.content = content;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /** The kind of the message pushed, e.g. "RC:TxtMsg". */
    public String getObjectName() {
        return objectName;
    }

    public String getContent() {
        return content;
    }
}
