// Stand-in for the RongIM chat SDK's kit entry point io.rong.imkit.RongIM (the real SDK and its
// RongCloud server can't be had here). Conversations and messages live in memory (RongIMClient);
// opening a chat starts an ACTION_VIEW intent with a rong://<package>/conversation/<type> URI,
// which the app's ConversationActivity handles, and rong://<package>/conversationlist for the
// ConversationListActivity. The info providers are called off the UI thread only.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface LocationProvider {

        interface LocationCallback {
        }

        void onStartLocation(Context context, LocationCallback callback);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationClick(Context context, View view, UIConversation conversation);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);
    }

    public interface OnSendMessageListener {
        /** May return another message to send instead, or null to send nothing. */
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public enum SentMessageErrorCode {
        NOT_IN_DISCUSSION, NOT_IN_GROUP, NOT_IN_CHATROOM, REJECTED_BY_BLACKLIST
    }

    private static RongIM instance;

    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static GroupInfoProvider groupInfoProvider;
    private static boolean cacheGroupInfo;
    private static ConversationBehaviorListener conversationBehaviorListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;

    private final RongIMClient client = new RongIMClient();
    private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
    private final Map<String, Group> groupCache = new HashMap<String, Group>();
    private boolean messageAttachedUserInfo;

    private RongIM() {
    }

    /** Sets the kit up for this application, with an empty store; providers and listeners stay. */
    public static void init(Context context) {
        // The real init reads the app key from the manifest and starts the SDK; this one only
        // builds the in-memory store and the kit's Context.
        RongContext.init(context);
        instance = new RongIM();
    }

    /** Null before init. */
    public static RongIM getInstance() {
        return instance;
    }

    /** Connects the user the token was issued for; the answer comes on the main thread. */
    public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
        instance.client.connect(token, callback);
        return instance;
    }

    public RongIMClient getRongIMClient() {
        return client;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        groupInfoProvider = provider;
        cacheGroupInfo = isCacheGroupInfo;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    /** Whether sent messages carry the sender's info; the chat shown here labels its own messages itself. */
    public void setMessageAttachedUserInfo(boolean attached) {
        messageAttachedUserInfo = attached;
    }

    /** Asks the user-info provider; it may block (network), so call it off the UI thread. */
    public UserInfo findUserInfo(String userId) {
        synchronized (userInfoCache) {
            UserInfo cached = userInfoCache.get(userId);
            if (cached != null) {
                return cached;
            }
        }
        UserInfo info = userInfoProvider == null ? null : userInfoProvider.getUserInfo(userId);
        if (info != null && cacheUserInfo) {
            synchronized (userInfoCache) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    /** Asks the group-info provider; it may block (network), so call it off the UI thread. */
    public Group findGroupInfo(String groupId) {
        synchronized (groupCache) {
            Group cached = groupCache.get(groupId);
            if (cached != null) {
                return cached;
            }
        }
        Group group = groupInfoProvider == null ? null : groupInfoProvider.getGroupInfo(groupId);
        if (group != null && cacheGroupInfo) {
            synchronized (groupCache) {
                groupCache.put(groupId, group);
            }
        }
        return group;
    }

    /**
     * Sends a message from the connected user: it is stored (as failed when not connected).
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        // No OnSendMessageListener is consulted, and the message is stored and returned at once.
        // The real kit sends it to the server and reports the outcome later through a callback.
        Message message = new Message(type, targetId, content);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(client.getCurrentUserId());
        message.setSentStatus(client.getCurrentUserId() != null ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        client.saveMessage(message);
        return message;
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            builder.appendQueryParameter("title", title);
        }
        start(context, builder.build());
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
    }

    public void startConversationList(Context context) {
        start(context, Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist").build());
    }

    /** No public services exist without the RongCloud server, so there is no profile to open. */
    public void startPublicServiceProfile(Context context, Conversation.ConversationType type, String targetId) {
    }

    private static void start(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
