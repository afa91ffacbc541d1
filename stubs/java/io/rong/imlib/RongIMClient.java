// Stand-in for the RongIM SDK's io.rong.imlib.RongIMClient (the real SDK and its RongCloud server
// can't be had here). It keeps the messages of this run in memory, so that a message sent shows
// in its conversation and in the conversation list, and, for another user who connects later in
// the same run, as a received message with an unread count.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

    /**
     * Answer of an asynchronous call, delivered on the main thread. The app overrides
     * onSuccess(Object), so the parameter is an Object and not a T.
     */
    public static abstract class ResultCallback<T> {

        public abstract void onSuccess(Object result);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Answer of {@link io.rong.imkit.RongIM#connect}, delivered on the main thread. */
    public static abstract class ConnectCallback {

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public enum ErrorCode {
        /**
         * Only UNKNOWN exists here, while the SDK's ErrorCode has many codes for specific
         * failures; nothing in this stub ever calls an onError.
         */
        UNKNOWN
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }

    public interface ConnectionStatusListener {

        /**
         * Only two states here, while the SDK's ConnectionStatus also has others such as
         * CONNECTING and NETWORK_UNAVAILABLE; nothing in this stub ever calls onChanged.
         */
        enum ConnectionStatus {
            CONNECTED("Connect Success."),
            DISCONNECTED("Disconnected.");

            private final String message;

            ConnectionStatus(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Every message of this run, oldest first: the store stands in for the cloud, so a message one
     * user sends reaches the others who connect later in the same run. Group membership is the
     * app server's business: every user gets a group's messages.
     */
    private final List<Message> store = new ArrayList<Message>();
    /** The id of the last message each user has read, by "user|type:targetId". */
    private final Map<String, Integer> lastRead = new HashMap<String, Integer>();
    private int lastMessageId = 0;
    private String currentUserId;

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + ":" + targetId;
    }

    /** Whether the viewer got the message from someone else (one saved as received came to this device). */
    private static boolean receivedBy(Message message, String viewer) {
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            return true;
        }
        return message.getSenderUserId() != null && !message.getSenderUserId().equals(viewer);
    }

    /**
     * The target of the conversation the viewer sees the message in: a group's id, or in a private
     * chat the other side; null when a private message is between two others.
     */
    private static String targetFor(Message message, String viewer) {
        if (message.getConversationType() != Conversation.ConversationType.PRIVATE || !receivedBy(message, viewer)
                || message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            return message.getTargetId();
        }
        return message.getTargetId().equals(viewer) ? message.getSenderUserId() : null;
    }

    /** The message as the viewer sees it, in his conversation and from his side. */
    private static Message viewOf(Message message, String target, String viewer) {
        Message view = new Message(message.getConversationType(), target, message.getContent());
        view.setMessageId(message.getMessageId());
        view.setSenderUserId(message.getSenderUserId());
        view.setMessageDirection(receivedBy(message, viewer) ? Message.MessageDirection.RECEIVE
                : Message.MessageDirection.SEND);
        view.setSentStatus(message.getSentStatus());
        view.setSentTime(message.getSentTime());
        return view;
    }

    /**
     * There is no RongCloud server to trade the token for the id of its user, so the token is
     * taken as that id (the app's server issues it per user). An empty token is refused.
     */
    public void connect(final String token, final ConnectCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.length() == 0) {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                    return;
                }
                synchronized (RongIMClient.this) {
                    currentUserId = token;
                }
                if (callback != null) {
                    callback.onSuccess(token);
                }
            }
        });
    }

    /** The connected user, or null before connect. */
    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Stores a message and gives it an id and a time. A message saved as received, or sent by
     * another user, counts as unread for the user connected until he reads its conversation.
     */
    public synchronized Message saveMessage(Message message) {
        message.setMessageId(++lastMessageId);
        message.setSentTime(System.currentTimeMillis());
        store.add(message);
        return message;
    }

    /** The messages of one of the connected user's conversations, oldest first. */
    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = new ArrayList<Message>();
        for (Message message : store) {
            if (message.getConversationType() == type && targetId != null
                    && targetId.equals(targetFor(message, currentUserId))) {
                list.add(viewOf(message, targetId, currentUserId));
            }
        }
        return list;
    }

    /** The connected user's conversations, each with its latest message and unread count, the latest first. */
    public synchronized List<Conversation> getConversationList() {
        Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
        for (Message message : store) {
            String target = targetFor(message, currentUserId);
            if (target == null) {
                continue;
            }
            String key = key(message.getConversationType(), target);
            Conversation conversation = conversations.get(key);
            if (conversation == null) {
                conversation = new Conversation(message.getConversationType(), target);
                conversations.put(key, conversation);
            }
            conversation.setLatestMessage(viewOf(message, target, currentUserId));
            Integer read = lastRead.get(currentUserId + "|" + key);
            if (receivedBy(message, currentUserId) && (read == null || message.getMessageId() > read)) {
                conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
            }
        }
        List<Conversation> list = new ArrayList<Conversation>(conversations.values());
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return b.getLatestMessage().getMessageId() - a.getLatestMessage().getMessageId();
            }
        });
        return list;
    }

    /** Marks everything in the conversation read for the connected user. */
    public synchronized void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        lastRead.put(currentUserId + "|" + key(type, targetId), lastMessageId);
    }

    /** Unread messages over all conversations; the count (an Integer) goes to onSuccess. */
    public void getTotalUnreadCount(final ResultCallback<Integer> callback) {
        int count = 0;
        for (Conversation conversation : getConversationList()) {
            count += conversation.getUnreadMessageCount();
        }
        final Integer total = count;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(total);
            }
        });
    }
}
