// Stand-in for the RongIM SDK's io.rong.imlib.RongIMClient (the real SDK and its RongCloud server
// can't be had here). It keeps the conversations and messages of this run in memory, so that a
// message sent shows in its conversation and in the conversation list. Nothing arrives from other
// users: there is no server.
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
        UNKNOWN
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }

    public interface ConnectionStatusListener {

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

    private static ConnectionStatusListener connectionStatusListener;

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Conversations by "type:targetId", and their messages, oldest first. */
    private final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
    private final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();
    private int lastMessageId = 0;
    private String currentUserId;

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + ":" + targetId;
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
                if (connectionStatusListener != null) {
                    connectionStatusListener.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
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
     * Stores a message at the end of its conversation, which it creates when needed, and gives it
     * an id and a time. A received message counts as unread.
     */
    public synchronized Message saveMessage(Message message) {
        String key = key(message.getConversationType(), message.getTargetId());
        Conversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new Conversation(message.getConversationType(), message.getTargetId());
            conversations.put(key, conversation);
            messages.put(key, new ArrayList<Message>());
        }
        message.setMessageId(++lastMessageId);
        message.setSentTime(System.currentTimeMillis());
        messages.get(key).add(message);
        conversation.setLatestMessage(message);
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
        return message;
    }

    /** The messages of one conversation, oldest first. */
    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = messages.get(key(type, targetId));
        return list == null ? new ArrayList<Message>() : new ArrayList<Message>(list);
    }

    /** All conversations that hold a message, the latest first. */
    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<Conversation>(conversations.values());
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return b.getLatestMessage().getMessageId() - a.getLatestMessage().getMessageId();
            }
        });
        return list;
    }

    public synchronized void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation != null) {
            conversation.setUnreadMessageCount(0);
        }
    }

    /** Unread messages over all conversations; the count (an Integer) goes to onSuccess. */
    public void getTotalUnreadCount(final ResultCallback<Integer> callback) {
        int count = 0;
        synchronized (this) {
            for (Conversation conversation : conversations.values()) {
                count += conversation.getUnreadMessageCount();
            }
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
