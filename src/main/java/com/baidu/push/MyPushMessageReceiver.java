/*
 * Receives push-service callbacks and turns them into app actions. For a clicked notification,
 * handlerCustomContentString parses kind and objectId from the custom JSON, picks a target screen
 * and its extras from kind, and starts that screen from the application context. A pass-through
 * message instead hands its raw custom string to MainActivity through
 * handlerCustomContentStringNew. Bind and unbind results update a bound flag through Utils, and a
 * successful bind also stores the user and channel ids on the AppHelper singleton. Every callback
 * logs its arguments, the tag callbacks do nothing else, and a notification's arrival shows only a
 * toast.
 */
package com.baidu.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.lanlaren.huairen.ContactUsActivity;
import com.lanlaren.huairen.DealActivity;
import com.lanlaren.huairen.ForumActivity;
import com.lanlaren.huairen.ForumDetailActivity;
import com.lanlaren.huairen.ItemRecommendActivity;
import com.lanlaren.huairen.MainActivity;
import com.lanlaren.huairen.PictureWordDetailActivity;
import com.lanlaren.huairen.ShopDetailActivity;
import com.lanlaren.huairen.ShopHomeActivity;
import com.lanlaren.huairen.ShopItemDetailActivity;
import com.lanlaren.huairen.ShopSalesDetailActivity;
import com.lanlaren.huairen.WCApplication;
import com.lanlaren.huairen.WCArticleListActivity;
import com.lanlaren.huairen.WCCommentMyReplyActivity;
import com.lanlaren.huairen.WCWebViewActivity;
import com.lanlaren.huairen.WeatherActivity;
import com.lanlaren.huairen.WelfareActivity;
import com.lanlaren.huairen.WelfareDetailActivity;

import app.util.AppHelper;
import app.util.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息接收器的实现
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {

	/**
	 * Log tag passed to every Logger.write call in this receiver.
	 */
	public static final String TAG = "MyPushMessageReceiver";

	/**
	 * Maps a notification's custom content to a screen. Nothing is started when the string is
	 * empty, when kind is missing, unparseable or outside 1 to 16, or for kind 7 without a
	 * non-empty webUrl. For example {"kind":2,"objectId":15} opens ShopDetailActivity with shopId
	 * 15, while {"kind":2} leaves objectId at 0 and opens ShopHomeActivity.
	 */
	public void handlerCustomContentString(final Context context, final String customContent) {
		if (!TextUtils.isEmpty(customContent)) {
			int kind = 0;
			int objectId = 0;
			String webUrl = null;
			String webTitle = null;
			JSONObject customJson = null;
			// Both fields are read in one try block, so a JSONException on kind also skips
			// objectId. An invalid JSON string leaves kind at 0 and customJson null, which ends in
			// the default branch before customJson is used again.
			try {
				customJson = new JSONObject(customContent);
				if (!customJson.isNull("kind")) {// 消息种类
					kind = customJson.getInt("kind");
				}
				if (!customJson.isNull("objectId")) {// 对象id
					objectId = customJson.getInt("objectId");
				}
			} catch (JSONException e) {
			}
			Logger.write(TAG, "接收到了: 【kind: " + kind + "】【objectId: " + objectId + "】");
			Intent intent = new Intent();
			// Marks the launch as coming from a notification; ClubActivity, for one, reads this
			// extra and brings MainActivity forward when it finishes.
			intent.putExtra("fromNotificationClicked", true);
			// Needed because the activity is started from the application context rather than from
			// an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// For most kinds an objectId above 0 opens a detail screen, and 0 or less falls back
			// to a list or home screen.
			switch (kind) {
			case 1:// 意见反馈
			{
				intent.setClass(context.getApplicationContext(), ContactUsActivity.class);
				intent.putExtra("isSetToTop", false);
			}
				break;
			case 2: {
				if (objectId > 0) {
					intent.setClass(context.getApplicationContext(), ShopDetailActivity.class);
					intent.putExtra("shopId", objectId);
				} else {
					intent.setClass(context.getApplicationContext(), ShopHomeActivity.class);
				}
			}
				break;
			case 3:// 商家单品
			{
				if (objectId > 0) {
					intent.setClass(context.getApplicationContext(), ShopItemDetailActivity.class);
					intent.putExtra("showNaviRightShop", true);
					intent.putExtra("isOwner", false);
					// The owner and shop ids are passed as 0; only the item id comes from the
					// message.
					intent.putExtra("shopUserId", 0);
					intent.putExtra("shopId", 0);
					intent.putExtra("itemId", objectId);
				} else {
					intent.setClass(context.getApplicationContext(), ShopHomeActivity.class);
				}
			}
				break;
			case 4:// 商家特卖
			{
				if (objectId > 0) {
					intent.setClass(context.getApplicationContext(), ShopSalesDetailActivity.class);
					intent.putExtra("showNaviRightShop", true);
					intent.putExtra("shopId", objectId);
				} else {
					intent.setClass(context.getApplicationContext(), ItemRecommendActivity.class);
				}
			}
				break;
			case 5:// 天气
			{
				intent.setClass(context.getApplicationContext(), WeatherActivity.class);
			}
				break;
			case 6: {
				if (objectId > 0) {
					intent.setClass(context.getApplicationContext(), PictureWordDetailActivity.class);
					intent.putExtra("pictureWordId", objectId);
				} else {
					intent.setClass(context.getApplicationContext(), MainActivity.class);
				}
			}
				break;
			case 7:// 外链
			{
				try {
					// customJson is non-null here, since kind can only be 7 after the JSON was
					// parsed.
					if (!customJson.isNull("webUrl")) {
						webUrl = customJson.getString("webUrl");// URL格式
					}
					if (webUrl != null && webUrl.length() > 0) {
						if (!customJson.isNull("webTitle")) {
							webTitle = customJson.getString("webTitle");
						}
						// A missing or null webTitle falls back to a fixed title, but an empty
						// string is kept as it is.
						if (webTitle == null) {
							webTitle = "在怀仁";
						}
						intent.setClass(context.getApplicationContext(), WCWebViewActivity.class);
						intent.putExtra("webUrlString", webUrl);
						intent.putExtra("webTitle", webTitle);
					} else {
						// Leaves without starting anything when no usable URL is present.
						return;
					}
				} catch (JSONException e) {
				}
			}
				break;
			case 8: {
				if (objectId > 0) {
					intent.setClass(context.getApplicationContext(), WelfareDetailActivity.class);
					// Kinds 8 and 9 open the same screens and differ only in welfareKind, 1 or 2.
					intent.putExtra("welfareKind", 1);
					intent.putExtra("welfareId", objectId);
					intent.putExtra("showNaviRightShop", false);
				} else {
					intent.setClass(context.getApplicationContext(), WelfareActivity.class);
					intent.putExtra("welfareKind", 1);
					intent.putExtra("shopId", 0);
				}
			}
				break;
			case 9: {
				if (objectId > 0) {
					intent.setClass(context.getApplicationContext(), WelfareDetailActivity.class);
					intent.putExtra("welfareKind", 2);
					intent.putExtra("welfareId", objectId);
					intent.putExtra("showNaviRightShop", false);
				} else {
					intent.setClass(context.getApplicationContext(), WelfareActivity.class);
					intent.putExtra("welfareKind", 2);
					intent.putExtra("shopId", 0);
				}
			}
				break;
			case 10:// 论坛
			{
				if (objectId > 0) {
					intent.setClass(context.getApplicationContext(), ForumDetailActivity.class);
					intent.putExtra("mainForumItemIdd", objectId);
				} else {
					intent.setClass(context.getApplicationContext(), ForumActivity.class);
				}
			}
				break;
			case 11:// 文章
			{
				intent.setClass(context.getApplicationContext(), WCArticleListActivity.class);
			}
				break;
			case 12:// 评论
			{
				intent.setClass(context.getApplicationContext(), WCCommentMyReplyActivity.class);
			}
				break;
			case 13: {
				intent.setClass(context.getApplicationContext(), DealActivity.class);
				// Kinds 13, 14, 15 and 16 all open DealActivity, with dealKind 5, 2, 1 and 3
				// respectively.
				intent.putExtra("dealKind", 5);
			}
				break;
			case 14: {
				intent.setClass(context.getApplicationContext(), DealActivity.class);
				intent.putExtra("dealKind", 2);
			}
				break;
			case 15: {
				intent.setClass(context.getApplicationContext(), DealActivity.class);
				intent.putExtra("dealKind", 1);
			}
				break;
			case 16: {
				intent.setClass(context.getApplicationContext(), DealActivity.class);
				intent.putExtra("dealKind", 3);
			}
				break;
			default:
				// Unknown kinds, including the 0 left by a parse failure, start nothing.
				return;
			}
			context.getApplicationContext().startActivity(intent);
		}
	}

	/**
	 * Used for pass-through messages. Instead of choosing a screen, it forwards the raw custom
	 * string unparsed to MainActivity under customContentString.
	 */
	private void handlerCustomContentStringNew(final Context context, final String customContent) {
		if (customContent != null && customContent.length() > 0) {
			Intent intent = new Intent();
			intent.putExtra("customContentString", customContent);
			intent.setClass(context.getApplicationContext(), MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		}
	}

	/**
	 * 响应透传消息
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            消息内容
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		String messageString = "透传消息 message=\"" + message + "\" customContentString=" + customContentString;
		Logger.write(TAG, messageString);

		// Only non-empty custom content opens MainActivity; the message text itself is only
		// logged.
		if (!TextUtils.isEmpty(customContentString)) {
			handlerCustomContentStringNew(context, customContentString);
		}
		updateContent(context, messageString);
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
		Logger.write(TAG, notifyString);

		// Emptiness is checked inside the handler, so the content is passed on unconditionally.
		handlerCustomContentString(context, customContentString);
	}

	/**
	 * 接收通知到达的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
		String notifyString = "onNotificationArrived  title=\"" + title + "\" description=\"" + description + "\" customContent="
				+ customContentString;
		Logger.write(TAG, notifyString);

    	// Arrival never navigates; it shows a toast only while the app is in the foreground.
    	if (WCApplication.getInstance().isAppInForeground()) {
			WCApplication.showToast("在怀仁新消息");
    	}
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId=" + requestId;
		Logger.write(TAG, responseString);

		updateContent(context, responseString);
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            失败删除的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId="
				+ requestId;
		Logger.write(TAG, responseString);

		updateContent(context, responseString);
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
		Logger.write(TAG, responseString);

		updateContent(context, responseString);
	}

	/**
	 * 解绑定的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
		Logger.write(TAG, responseString);

		// 解绑定成功，设置未绑定flag
		if (errorCode == 0) {
			// A failed unbind leaves the stored flag unchanged.
			Utils.setBind(context, false);
		}
		updateContent(context, responseString);
	}

	/**
	 * PushManager.startWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示操作成功；非0表示操作失败。
	 * @param appid
	 *            BAE分配给应用的appid
	 * @param userId
	 *            BAE分配给用户的userId
	 * @param channelId
	 *            BAE分配给用户的channel
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Logger.write(TAG, responseString);

		// The bound flag is set and the user and channel ids are stored on the AppHelper singleton
		// only on success, so a failed bind leaves any earlier ids in place.
		if (errorCode == 0) {
			Utils.setBind(context, true);
			AppHelper.getInstance().pushUserId = userId;
			AppHelper.getInstance().pushChannelId = channelId;
		}
		updateContent(context, responseString);
	}

	/**
	 * Writes only a fixed log line; each caller has already logged its full response string.
	 */
	private void updateContent(Context context, String content) {
		Logger.write(TAG, "updateContent");
	}
}
