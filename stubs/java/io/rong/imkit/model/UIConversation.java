// Stand-in for the RongIM SDK's io.rong.imkit.model.UIConversation (the real SDK can't be had
// here): one row of the conversation list.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public class UIConversation {

    private final Conversation conversation;
    private String uiConversationTitle;

    public UIConversation(Conversation conversation, String title) {
        this.conversation = conversation;
        this.uiConversationTitle = title;
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public String getUIConversationTitle() {
        return uiConversationTitle;
    }

    public void setUIConversationTitle(String title) {
        this.uiConversationTitle = title;
    }

    /** Content of the latest message. */
    public MessageContent getMessageContent() {
        return conversation.getLatestMessage() == null ? null : conversation.getLatestMessage().getContent();
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }
}
