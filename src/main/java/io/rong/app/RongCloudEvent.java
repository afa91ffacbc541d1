/*
 * Connects the RongIM chat SDK to the app through one instance created by init. That instance
 * registers itself as user info provider, group info provider and listener for the conversation
 * and conversation-list screens, and also implements the message, push, send and connection
 * callbacks. getUserInfo and getGroupInfo turn prefixed ids into display data, first from
 * UserCache or ClubCache and otherwise through a blocking HttpUtils.doGet whose result is written
 * back to the cache. The click handlers open the app's profile or image viewer activities, while
 * the message callbacks mostly log by content type.
 */
package io.rong.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import error.RequestError;
import request.HttpRequest;
import request.RequestCallback;

import com.lanlaren.huairen.ConversationActivity;
import com.lanlaren.huairen.MyHomePageActivity;
import com.lanlaren.huairen.WCApplication;
import com.lanlaren.huairen.activity.base.ImagePagerActivity;
import com.lanlaren.huairen.net.utils.HttpUtils;

import app.model.CacheItem;
import app.model.Post2;
import app.model.ClubActivity;
import app.model.ClubActivityParser;
import app.model.ClubCache;
import app.model.GroupJsonParser;
import app.model.UserCache;
import app.model.User2;
import app.model.UserParser;
import app.model.UserSession;

import app.util.IdUtils;
import app.util.Logger;

import io.rong.app.model.User;
import io.rong.imkit.PushNotificationManager;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.notification.PushNotificationMessage;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融云相关监听 事件集合类
 */
public final class RongCloudEvent implements
        Handler.Callback,
        RongIM.LocationProvider,
        RongIM.GroupInfoProvider,
        RongIMClient.OnReceiveMessageListener,
        RongIMClient.OnReceivePushMessageListener,
        RongIM.UserInfoProvider,
        RongIM.ConversationListBehaviorListener,
        RongIM.ConversationBehaviorListener,
        RongIM.OnSendMessageListener,
        RongIMClient.ConnectionStatusListener,
        RequestCallback {

    /**
     * Log tag for every Logger call here and for the Log.e call in onMessageLinkClick.
     */
    private final static String TAG = RongCloudEvent.class.getSimpleName();

    /**
     * 上下文
     */
    private Context mContext;

    private HttpRequest<User> getUserInfoByUserIdHttpRequest;

    /**
     * 初始化 RongCloud.
     *
     * @param context 上下文。
     */
    public static void init(Context context) {

        // The first check skips the lock once an instance exists; the second stops a thread that
        // waited on the lock from building a second one. A context passed after the first
        // successful call is ignored.
        if (mRongCloudInstance == null) {

            synchronized (RongCloudEvent.class) {

                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    /**
     * Stores the context that onSent toasts and onUserPortraitClick use; the handler is bound to
     * handleMessage.
     */
    private RongCloudEvent(Context context) {

        mContext = context;
        initDefaultListener();
        mHandler = new Handler(this);
    }

    //获取app的图标
    private Bitmap getAppIcon() {

        // The cast requires the application icon to load as a BitmapDrawable.
        return ((BitmapDrawable) RongContext.getInstance()
                .getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager())).getBitmap();
    }

    /**
     * 获取RongCloud 实例。
     *
     * @return RongCloud。
     */
    public static RongCloudEvent getInstance() {
        // Returns null until init has run.
        return mRongCloudInstance;
    }

    /**
     * 单一实例
     */
    private static RongCloudEvent mRongCloudInstance;

    /**
     * 初始化监听器。
     */
    private void initDefaultListener() {

        // Only these registrations happen here; the message, push, send and connection listener
        // roles this class implements are not registered in this method.
        RongIM.setUserInfoProvider(this, true);//设置用户信息提供者。
        RongIM.setGroupInfoProvider(this, true);//设置群组信息提供者。
        RongIM.setConversationBehaviorListener(this);//设置会话界面操作的监听器。
        RongIM.setConversationListBehaviorListener(this);
        RongIM.getInstance().setMessageAttachedUserInfo(true);
    }

    /**
     * 群组信息提供者：先查缓存，没有再向服务器请求俱乐部或活动信息。
     */
    @Override
    public Group getGroupInfo(String groupId) {

        // The id prefix picks the source: "wccl" for clubs and "wcev" for events, each looked up
        // in ClubCache first. On a cache hit the returned group id is the cached code, not the
        // argument.
        Uri noPortrait = null;
        Group group;

        if (IdUtils.isNotEmpty(groupId) && groupId.startsWith("wccl")) {//俱乐部群组
            CacheItem cacheItem = ClubCache.getInstance().getClub(groupId);
            if (cacheItem != null) {
                Uri portraitUri = IdUtils.isNotEmpty(cacheItem.getValue()) ? Uri.parse(cacheItem.getValue()) : noPortrait;
                group = new Group(cacheItem.getCode(), cacheItem.getLabel(), portraitUri);
            } else {
                try {
                    // Example: "wccl42" gives id 42 for club/viewForRCApi. A suffix that is not a
                    // number throws NumberFormatException, which is outside the catch list and
                    // reaches the caller.
                    String clubId = groupId.substring("wccl".length());
                    Bundle params = new Bundle();
                    params.putInt("id", Integer.parseInt(clubId));
                    String response = HttpUtils.doGet("club/viewForRCApi", params);
                    if (response != null) {
                        JSONObject json = new JSONObject(response);
                        // Success needs state 0 and a non-null data object; the club is then
                        // cached under the id rebuilt from its server id, with its content used as
                        // the portrait URL.
                        if (json != null && json.getInt("state") == 0 && !json.isNull("data")) {
                            Post2 club = GroupJsonParser.parseGroup(json.getJSONObject("data"));
                            String clubGroupId = IdUtils.buildClassId(club.getId());
                            CacheItem item = new CacheItem();
                            item.setCode(clubGroupId);
                            item.setLabel(club.getTitle());
                            item.setValue(club.getContent());
                            ClubCache.getInstance().putClub(clubGroupId, item);
                            Uri portraitUri = IdUtils.isNotEmpty(club.getContent()) ? Uri.parse(club.getContent()) : null;
                            return new Group(clubGroupId, club.getTitle(), portraitUri);
                        }
                    }
                } catch (IOException | TimeoutException | JSONException e) {}
                // Reached on a null response, another state, missing data or a caught exception.
                // The placeholder is not cached, so the next lookup asks the server again.
                Logger.write("RCRC", "§加载错误了: " + groupId + ".");
                group = new Group(groupId, "-", null);
            }
        } else if (IdUtils.isNotEmpty(groupId) && groupId.startsWith("wcev")) {//活动群组
            CacheItem cacheItem = ClubCache.getInstance().getClub(groupId);
            if (cacheItem != null) {
                Uri portraitUri = IdUtils.isNotEmpty(cacheItem.getValue()) ? Uri.parse(cacheItem.getValue()) : noPortrait;
                group = new Group(cacheItem.getCode(), cacheItem.getLabel(), portraitUri);
            } else {
                try {
                    // Same parsing rule as for clubs: "wcev15" requests event/viewForRCApi with id
                    // 15.
                    String activityId = groupId.substring("wcev".length());
                    Bundle params = new Bundle();
                    params.putInt("id", Integer.parseInt(activityId));
                    String response = HttpUtils.doGet("event/viewForRCApi", params);
                    if (response != null) {
                        JSONObject json = new JSONObject(response);
                        if (json != null && json.getInt("state") == 0 && !json.isNull("data")) {
                            ClubActivity clubActivity = ClubActivityParser.parseClubActivity(json.getJSONObject("data"));
                            String eventGroupId = IdUtils.buildEventId(clubActivity.getId());
                            // 状态7为已取消，大于2为已结束
                            String groupName = "[活动"
                                    + (clubActivity.getStatus() == 7 ? "已取消" : clubActivity.getStatus() > 2 ? "已结束" : "")
                                    + "] " + clubActivity.getTitle();
                            // The status prefix is stored in the cached label, so a cache hit
                            // shows the status from fetch time. Example: status 3 and title "Hike"
                            // give "[活动已结束] Hike", status 7 gives "[活动已取消] Hike", and status 1
                            // gives "[活动] Hike".
                            CacheItem item = new CacheItem();
                            item.setCode(eventGroupId);
                            item.setLabel(groupName);
                            item.setValue(clubActivity.getLogo());
                            ClubCache.getInstance().putClub(eventGroupId, item);
                            Uri portraitUri = IdUtils.isNotEmpty(clubActivity.getLogo()) ? Uri.parse(clubActivity.getLogo()) : null;
                            return new Group(eventGroupId, groupName, portraitUri);
                        }
                    }
                } catch (IOException | TimeoutException | JSONException e) {}
                Logger.write("RCRC", "§加载错误了: " + groupId + ".");
                group = new Group(groupId, "-", null);
            }
        } else if (IdUtils.isNotEmpty(groupId)) {
            // Non-empty ids with neither prefix are passed through IdUtils.cleanId and named "-";
            // empty ones keep the given id and are named "_".
            Logger.write("RCRC", "§错误的groupId（" + groupId + "）");
            group = new Group(IdUtils.cleanId(groupId), "-", null);
        } else {
            Logger.write("RCRC", "§【" + groupId + "】");
            group = new Group(groupId, "_", null);
        }
        return group;
    }

    /**
     * 用户信息提供者：先查缓存，没有再向服务器请求用户信息。
     */
    @Override
    public UserInfo getUserInfo(String userId) {

        // Same lookup pattern as getGroupInfo for ids starting with "wcus", using UserCache and
        // user/viewApi; the avatar becomes the portrait.
        Uri noPortrait = null;
        UserInfo userInfo;

        if (IdUtils.isNotEmpty(userId) && userId.startsWith("wcus")) {
            CacheItem cacheItem = UserCache.getInstance().getUser(userId);
            if (cacheItem != null) {
                Uri portraitUri = IdUtils.isNotEmpty(cacheItem.getValue()) ? Uri.parse(cacheItem.getValue()) : noPortrait;
                userInfo = new UserInfo(cacheItem.getCode(), cacheItem.getLabel(), portraitUri);
            } else {
                try {
                    String uid = userId.substring("wcus".length());
                    Bundle params = new Bundle();
                    params.putInt("id", Integer.parseInt(uid));
                    // Example: "wcus7" requests id 7. A non-numeric suffix again throws
                    // NumberFormatException to the caller.
                    String response = HttpUtils.doGet("user/viewApi", params);
                    if (response != null) {
                        JSONObject json = new JSONObject(response);
                        if (json != null && json.getInt("state") == 0 && !json.isNull("data")) {
                            User2 userProfile = UserParser.parseUser(json.getJSONObject("data"));
                            CacheItem item = new CacheItem();
                            item.setCode(IdUtils.buildUserId(userProfile.getId()));
                            item.setLabel(userProfile.getUsername());
                            item.setValue(userProfile.getAvatar());
                            UserCache.getInstance().putUser(IdUtils.buildUserId(userProfile.getId()), item);
                            Uri portraitUri = IdUtils.isNotEmpty(userProfile.getAvatar()) ? Uri.parse(userProfile.getAvatar()) : null;
                            return new UserInfo(IdUtils.buildUserId(userProfile.getId()), userProfile.getUsername(), portraitUri);
                        }
                    }
                } catch (IOException | TimeoutException | JSONException e) {}
                // Failed fetches are named "_" here rather than the "-" used for groups, and they
                // are not cached.
                Logger.write("RCRC", "加载错误了: " + userId + ".");
                userInfo = new UserInfo(userId, "_", null);
            }
        } else if (IdUtils.isNotEmpty(userId)) {
            Logger.write("RCRC", "错误的userId（" + userId + "）");
            userInfo = new UserInfo(IdUtils.cleanId(userId), "-", null);
        } else {
            Logger.write("RCRC", "【" + userId + "】");
            // Empty ids map to an empty user id rather than to the argument.
            userInfo = new UserInfo("", "_", null);
        }
        return userInfo;
    }

    /**
     * Returning false passes every message sent to mHandler on to the Handler's own handleMessage.
     */
    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    /**
     * 会话列表界面操作的监听器
     */
    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {

        // The result is false for every click; only a ContactNotificationMessage writes a log
        // line.
        MessageContent messageContent = uiConversation.getMessageContent();

        if (messageContent instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) messageContent;
        } else if (messageContent instanceof ContactNotificationMessage) {
            Logger.error(TAG, "---onConversationClick--ContactNotificationMessage-");
        }

        return false;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {

    }

    /**
     * 当有消息到达时执行。
     *
     * @param message 到达的消息。
     */
    @Override
    public boolean onReceived(io.rong.imlib.model.Message message, int i) {

        // Logs each incoming message by content type, and the exact text "11" also writes an error
        // log. Returns false for every message.
        MessageContent messageContent = message.getContent();

        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
            Logger.write(TAG, "onReceived-TextMessage:" + textMessage.getContent());
            if (textMessage.getContent().equals("11"))
                Logger.error(TAG, "---onReceived--111111--");
        } else if (messageContent instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;
            Logger.write(TAG, "onReceived-ImageMessage:" + imageMessage.getRemoteUri());
        } else if (messageContent instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            Logger.write(TAG, "onReceived-voiceMessage:" + voiceMessage.getUri().toString());
        } else if (messageContent instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            Logger.write(TAG, "onReceived-RichContentMessage:" + richContentMessage.getContent());
        } else {
            Logger.write(TAG, "onReceived-其他消息，自己来判断处理");
        }

        return false;
    }

    /**
     * 当发出消息时执行。
     *
     * @param message 发出的消息
     */
    @Override
    public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {

        // Returns the message unchanged, so it is sent as composed.
        return message;
    }

    /**
     * 发送消息后执行。
     *
     * @param message 发出的消息
     * @param errorCode    发送失败的错误码
     */
    @Override
    public boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode errorCode) {

        // The only visible reaction to a failed send is the blacklist toast; failures for not
        // being in the chat room, discussion or group show nothing.
        if (message.getSentStatus() == io.rong.imlib.model.Message.SentStatus.FAILED) {
            if (errorCode != RongIM.SentMessageErrorCode.NOT_IN_CHATROOM
                    && errorCode != RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION
                    && errorCode != RongIM.SentMessageErrorCode.NOT_IN_GROUP) {
                if (errorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
                    WCApplication.showToast(mContext,"你在对方的黑名单中");
                }
            }
        }

        // The type-based logging runs for every send, whether it failed or not.
        MessageContent messageContent = message.getContent();

        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
            Logger.write(TAG, "onSent-TextMessage:" + textMessage.getContent());
        } else if (messageContent instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;
            Logger.write(TAG, "onSent-ImageMessage:" + imageMessage.getRemoteUri());
        } else if (messageContent instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            Logger.write(TAG, "onSent-voiceMessage:" + voiceMessage.getUri().toString());
        } else if (messageContent instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            Logger.write(TAG, "onSent-RichContentMessage:" + richContentMessage.getContent());
        } else {
            Logger.write(TAG, "onSent-其他消息，自己来判断处理");
        }

        return false;
    }

    @Override
    public void onComplete(HttpRequest httpRequest, Object object) {

    }

    @Override
    public void onFailure(HttpRequest httpRequest, RequestError requestError) {

    }

    /**
     * 当接收到消息的时候执行。
     *
     * @param pushNotificationMessage PushMessage
     */
    @Override
    public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {

        Logger.write(TAG, "onReceived-onPushMessageArrive:" + pushNotificationMessage.getContent());
        // The push goes to PushNotificationManager before this method builds its own notification.
        PushNotificationManager.getInstance().onReceivePush(pushNotificationMessage);
        Notification notification = null;
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(Intent.ACTION_VIEW);

        pushNotificationMessage.getConversationType();
        //会话列表跳转
        Uri uri = Uri.parse("rong://" + RongContext.getInstance()
                .getPackageName()).buildUpon()
                .appendPath("conversationlist").build();
        notificationIntent.setData(uri);
        Logger.write(TAG, "onPushMessageArrive-url:" + uri.toString());
        PendingIntent pendingIntent = PendingIntent.getActivity(RongContext.getInstance(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A notification is built only below Honeycomb, using the older Notification constructor
        // and setLatestEventInfo. On newer versions notification stays null and nothing is posted
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            notification = new Notification(RongContext.getInstance().getApplicationInfo().icon, "自定义 notification", System.currentTimeMillis());
            notification.setLatestEventInfo(RongContext.getInstance(), "自定义 title", "这是 Content:" + pushNotificationMessage.getObjectName(), pendingIntent);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;
        } else {
            notification = null;
        }

        NotificationManager notificationManager = ((NotificationManager) RongContext.getInstance().getSystemService(RongContext.getInstance().NOTIFICATION_SERVICE));
        if (notification != null) {
            // The fixed id 0 makes each new notification replace the previous one.
            notificationManager.notify(0, notification);
        }

        // Returns true for every push.
        return true;
    }

    private Handler mHandler;

    /**
     * 连接状态监听。
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {

        Logger.write(TAG, "onChanged:" + connectionStatus);

        connectionStatus.getMessage().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.getMessage());
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {

        Logger.error(TAG, "----onUserPortraitClick");

        if (userInfo != null) {
            // Public service conversations open the SDK's public service profile with the stored
            // context. Other types open the app profile only for a positive parsed id that
            // UserSession.isUser rejects.
            if (!conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE) && !conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
                int tuid = IdUtils.parseUserId(userInfo.getUserId());

                if (!UserSession.getInstance().isUser(tuid) && tuid > 0) {
                    if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
                        // In private chats the profile opens only when
                        // ConversationActivity.activeCount is not 1, passing the name with
                        // fromType 3; discussion, group and chat room chats pass an empty name
                        // with fromType 4.
                        if (ConversationActivity.activeCount != 1) {
                            Intent intent = new Intent(context, MyHomePageActivity.class);
                            intent.putExtra("userId", tuid);
                            intent.putExtra("username", userInfo.getName());
                            intent.putExtra("fromType", 3);

                            context.startActivity(intent);
                        }
                    } else if (conversationType.equals(Conversation.ConversationType.DISCUSSION) || conversationType.equals(Conversation.ConversationType.GROUP) || conversationType.equals(Conversation.ConversationType.CHATROOM)) {
                        Intent intent = new Intent(context, MyHomePageActivity.class);
                        intent.putExtra("userId", tuid);
                        intent.putExtra("username", "");
                        intent.putExtra("fromType", 4);
                        context.startActivity(intent);
                    }
                }
            } else {
                RongIM.getInstance().startPublicServiceProfile(mContext, conversationType, userInfo.getUserId());
            }
        }
        // Returns false on every path.
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        Logger.error(TAG, "----onUserPortraitLongClick");
        // Unlike the other click handlers, this returns true, marking long presses on portraits as
        // consumed.
        return true;
    }

    @Override
    public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
        if (message.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            Intent intent = new Intent(context, ImagePagerActivity.class);
            // The local file is preferred, and the remote URI is used only when there is no local
            // one; the viewer gets a one-image array opened at position 0 with Show_Bottom set to
            // false.
            intent.putExtra("com.lanlaren.huairen.Images", new String[]{imageMessage.getLocalUri() == null ? imageMessage.getRemoteUri().toString() : imageMessage.getLocalUri().toString()});
            intent.putExtra("com.lanlaren.huairen.Image_Position", 0);
            intent.putExtra("com.lanlaren.huairen.Show_Bottom", false);
            context.startActivity(intent);
        }
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        // Only logs the link text and returns false.
        Log.e(TAG, "----onMessageLongClick:" + s);

        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {

        // Only logs and returns false.
        Logger.error(TAG, "----onMessageLongClick");

        return false;
    }
}
