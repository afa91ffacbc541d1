/*
 * Collects unrelated app-wide helpers. Static methods log page and event tracking, ask for login,
 * share text, build server and map addresses, turn scores into levels and colors, and map ids to
 * names from string-array resources. The single instance from getInstance also carries public
 * fields that one screen sets and another reads. Nothing here resets those fields apart from
 * clearItems, so a value stays until it is overwritten. Most lookups read resources through
 * WCApplication, so the application must already exist.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanlaren.huairen.ImageInfo;
import com.lanlaren.huairen.R;
import com.lanlaren.huairen.WCApplication;
import com.lanlaren.huairen.activity.base.ImagePagerActivity;

import app.model.AreaCache;
import app.model.ShareInfo;
import app.model.Shop;
import app.model.ShopItem;
import app.model.UserSession;

import java.util.List;

/**
 * 	App辅助类：统计、登录提示、分享、服务器地址、等级及主题颜色、各类名称表，
 * 	以及选择器等界面之间传递结果用的公共字段
 * 
 */
public class AppHelper {

	/**
	 * Every tracking method below only writes a log line under this tag.
	 */
	private static final String TRACK_TAG = "Track";

	/** 首次启动（尚无版本记录） **/
	public static boolean isOffline = false;

	/** 收藏成功后置为true **/
	public static boolean isLoggedIn = false;

	/** 各等级的升级积分：积分小于LEVEL_BASE_SCORES[n-1]时为n级 **/
	private static final int[] LEVEL_BASE_SCORES = { 50, 150, 300, 500, 800, 1200, 2000, 3000, 5000, 8000 };

	/** 等级颜色，每两级一种颜色 **/
	private static final int[] LEVEL_COLORS = { R.color.forum_level1_green_color, R.color.forum_level2_blue_color,
			R.color.forum_level3_orange_color, R.color.forum_level4_pink_color, R.color.forum_level5_red_color };

	private static AppHelper instance = null;

	/** 单列选择器选中的序号（两列选择器的第一列），-1 表示取消 **/
	public int pageSize = -1;

	/** 两列选择器第二列选中的序号，-1 表示取消 **/
	public int pageIndex = -1;

	/** 日期时间选择器的结果：yyyy-MM-dd HH:mm:ss，null 表示未选择 **/
	public String nickname = null;

	/** 年月日选择器的结果：yyyy-MM-dd，null 表示未选择 **/
	public String mobile = null;

	/** 百度云推送分配的userId、channelId **/
	public String pushUserId = null;
	public String pushChannelId = null;

	/** 编辑后店铺的前几个商品 **/
	public List<ShopItem> cachedItems = null;

	/** 正在编辑的店铺 **/
	public Shop userInfo = null;

	private AppHelper() {
	}

	public static synchronized AppHelper getInstance() {
		if (instance == null) {
			instance = new AppHelper();
		}
		return instance;
	}

	/********************************* 统计 *********************************/

	public static void trackPageStart(Context context, String pageName) {
		// The Context is ignored, so both overloads write the same log line.
		Logger.write(TRACK_TAG, "页面开始: " + pageName);
	}

	public static void trackPageStart(String pageName) {
		Logger.write(TRACK_TAG, "页面开始: " + pageName);
	}

	public static void trackPageEnd(Context context, String pageName) {
		Logger.write(TRACK_TAG, "页面结束: " + pageName);
	}

	public static void trackPageEnd(String pageName) {
		Logger.write(TRACK_TAG, "页面结束: " + pageName);
	}

	/**
	 * Logs only the simple class name, so two instances of the same activity log alike.
	 */
	public static void trackResume(Context context) {
		Logger.write(TRACK_TAG, "会话继续: " + context.getClass().getSimpleName());
	}

	public static void trackPause(Context context) {
		Logger.write(TRACK_TAG, "会话暂停: " + context.getClass().getSimpleName());
	}

	/**
	 * Only the event id is logged; the context is unused.
	 */
	public static void trackEvent(Context context, String eventId) {
		Logger.write(TRACK_TAG, "事件: " + eventId);
	}

	/********************************* 登录、分享 *********************************/

	/**
	 * 	提示需要登录，确定后打开登录界面
	 * 
	 * @param context
	 */
	public static void showLoginRequiredDialog(Context context) {
		// The negative button has no listener, so cancelling only closes the dialog.
		new AlertDialog.Builder(context).setTitle("提示").setMessage("您还没有登录，请先登录")
				.setPositiveButton("去登录", new LoginDialogListener(context)).setNegativeButton("取消", null).show();
	}

	/**
	 * 	确定后打开登录界面
	 */
	static class LoginDialogListener implements DialogInterface.OnClickListener {

		final Context context;

		LoginDialogListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			intent.setClassName(context, "com.lanlaren.huairen.WCWelcomeActivity");
			// Starting an activity from a context that is not an Activity, such as the
			// application, needs FLAG_ACTIVITY_NEW_TASK or Android throws.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

	/**
	 * 	通过系统分享界面分享标题、内容和链接
	 * 
	 * @param activity
	 * @param info
	 */
	public static void shareContent(Activity activity, ShareInfo info) {
		// A null info is allowed: all three parts become null and the text is built from whatever
		// is present.
		String title = info == null ? null : info.getTitle();
		String content = info == null ? null : info.getContent();
		String url = info == null ? null : info.getUrl();

		// Content wins over title, and the url follows after one space. Example: empty content,
		// title "Sale" and url "u" give "Sale u"; content "Hi" with title "Sale" gives just "Hi".
		StringBuilder text = new StringBuilder();
		if (IdUtils.isNotEmpty(content)) {
			text.append(content);
		} else if (IdUtils.isNotEmpty(title)) {
			text.append(title);
		}
		if (IdUtils.isNotEmpty(url)) {
			if (text.length() > 0) {
				text.append(" ");
			}
			text.append(url);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The subject is always the title, even when the text came from content.
		intent.putExtra(Intent.EXTRA_SUBJECT, IdUtils.nullToEmpty(title));
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		// createChooser shows the system picker every time instead of a remembered default app.
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}

	/********************************* 服务器地址 *********************************/

	/**
	 * 	服务器地址（以“/”结尾）：系统属性 huairen.baseUrl，否则取资源 base_url
	 * 
	 * @return
	 */
	public static String getBaseUrl() {
		String url = System.getProperty("huairen.baseUrl");
		if (!IdUtils.isNotEmpty(url)) {
			url = WCApplication.getInstance().getString(R.string.base_url);
		}
		// The slash is added only when missing, so "api" becomes "api/" and "api/" stays as it is.
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * 	以指定坐标为中心的静态地图图片地址（高德地图，key 取资源 amap_web_key）
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static String buildStaticMapUrl(double latitude, double longitude) {
		// Longitude comes first, the reverse of the parameter order, and the same string both
		// centres the map and places the marker.
		String location = longitude + "," + latitude;
		return "http://restapi.amap.com/v3/staticmap?location=" + location + "&zoom=16&size=600*300&markers=mid,,A:"
				+ location + "&key=" + WCApplication.getInstance().getString(R.string.amap_web_key);
	}

	/**
	 * 	上传图片在服务器上的文件名：前缀 + 用户ID + 时间 + 随机数 + .jpg
	 * 
	 * @param prefix
	 * @return
	 */
	public static String buildImageFileName(String prefix) {
		// The user id is read at call time; the millisecond time plus a random number keep names
		// from the same user apart between calls.
		return prefix + UserSession.getInstance().getUserId() + "_" + System.currentTimeMillis() + "_"
				+ RandomUtil.randomInRange(1000, 9999) + ".jpg";
	}

	/********************************* 等级 *********************************/

	/**
	 * 	根据积分计算用户等级（1级起）
	 * 
	 * @param score
	 * @return
	 */
	public static int getLevelForScore(int score) {
		// Walks the thresholds upward and stops at the first one above the score. Example: 320
		// passes 50, 150 and 300 and stops at 500 (index 3), giving level 4. Any score of 8000 or
		// more falls through to level 10, and a negative score is level 1.
		for (int i = 0; i < LEVEL_BASE_SCORES.length; i++) {
			if (score < LEVEL_BASE_SCORES[i]) {
				return i + 1;
			}
		}
		return LEVEL_BASE_SCORES.length;
	}

	/**
	 * 	等级标签的背景颜色资源
	 * 
	 * @param score
	 * @return
	 */
	public static int getLevelColorRes(int score) {
		// Two levels share each color: level 4 gives index (4-1)/2 = 1, and level 10 gives 4, the
		// last entry.
		return LEVEL_COLORS[(getLevelForScore(score) - 1) / 2];
	}

	/**
	 * 	升到下一级所需的积分；已是最高级时返回当前积分
	 * 
	 * @param score
	 * @return
	 */
	public static int getLevelBaseScore(int score) {
		int level = getLevelForScore(score);
		// Example: score 320 is level 4 with threshold 500, so 500 is returned. At level 10 the
		// threshold 8000 is not above the score, so the score itself comes back.
		return Math.max(LEVEL_BASE_SCORES[level - 1], score);
	}

	/********************************* 主题颜色 *********************************/

	/**
	 * 	模块主题颜色资源：1 店铺，2 商品，3 黄页，4 拼车，5 房屋，6 二手，7 招聘，8 论坛，10 文章，其他为主色
	 * 
	 * @param moduleId
	 * @return
	 */
	public static int getThemeColorRes(int moduleId) {
		// Modules 1 and 2 share the shop color; module 9 and unknown ids get the main color.
		switch (moduleId) {
		case 1:
		case 2:
			return R.color.theme_shop_home_color;
		case 3:
			return R.color.theme_yellowpage_color;
		case 4:
			return R.color.theme_carpool_color;
		case 5:
			return R.color.theme_house_color;
		case 6:
			return R.color.theme_usedgoods_color;
		case 7:
			return R.color.theme_job_color;
		case 8:
			return R.color.theme_forum_color;
		case 10:
			return R.color.theme_article_color;
		default:
			return R.color.theme_main_color;
		}
	}

	/**
	 * 	模块主题颜色值
	 * 
	 * @param moduleId
	 * @return
	 */
	public static int getThemeColor(int moduleId) {
		return WCApplication.getInstance().getResources().getColor(getThemeColorRes(moduleId));
	}

	/**
	 * 	留言所属模块的标签文字，未知模块为空串
	 * 
	 * @param moduleId
	 * @return
	 */
	public static String getCategoryName(int moduleId) {
		switch (moduleId) {
		case 1:
			return "店铺";
		case 2:
			return "商品";
		case 3:
			return "黄页";
		case 4:
			return "拼车";
		case 5:
			return "房屋";
		case 6:
			return "二手";
		case 7:
			return "招聘";
		case 8:
			return "论坛";
		case 10:
			return "文章";
		default:
			return "";
		}
	}

	/**
	 * 	留言所属模块标签的背景颜色资源
	 * 
	 * @param moduleId
	 * @return
	 */
	public static int getCategoryColorRes(int moduleId) {
		// Category labels reuse the module theme colors, so both change together.
		return getThemeColorRes(moduleId);
	}

	/********************************* 状态文字 *********************************/

	/**
	 * 	店铺状态
	 * 
	 * @param status
	 * @return
	 */
	public static String getStatusDescription(int status) {
		// Unknown values give placeholder text here, while getYellowPageStatusText returns an
		// empty string.
		switch (status) {
		case 0:
			return "审核中";
		case 1:
			return "营业中";
		case 2:
			return "审核未通过";
		case 3:
			return "已暂停营业";
		case 4:
			return "已关闭";
		default:
			return "未知状态";
		}
	}

	/**
	 * 	黄页信息的审核状态
	 * 
	 * @param status
	 * @return
	 */
	public static String getYellowPageStatusText(int status) {
		switch (status) {
		case 0:
			return "审核中";
		case 1:
			return "正常";
		case 2:
			return "审核未通过";
		case 3:
			return "已屏蔽";
		case 4:
			return "已过期";
		default:
			return "";
		}
	}

	/********************************* 名称表 *********************************/

	private static String[] getArray(int resId) {
		// Nothing is cached; every lookup reads the array from resources again.
		return WCApplication.getInstance().getResources().getStringArray(resId);
	}

	/** 按从1开始的ID取名称，超出范围时返回空串 **/
	private static String nameById(int resId, int id) {
		String[] names = getArray(resId);
		// Example: id 1 returns names[0], the first entry.
		return (id >= 1 && id <= names.length) ? names[id - 1] : "";
	}

	/**
	 * 	分类信息的类别名称
	 * 
	 * @param dealKind	1 二手，2 房屋，3 招聘，5 拼车
	 * @param value		从1开始
	 * @return
	 */
	public String getDealCategoryName(int dealKind, int value) {
		// Kind 4 has no array, so it returns "" like any other unlisted kind.
		switch (dealKind) {
		case 1:
			return nameById(R.array.array_dealusedgoods_cate, value);
		case 2:
			return nameById(R.array.array_dealhouse_cate, value);
		case 3:
			return nameById(R.array.array_dealjob_cate, value);
		case 5:
			return nameById(R.array.array_dealcarpool_cate, value);
		default:
			return "";
		}
	}

	public String getForumCategoryName(int categoryId) {
		return nameById(R.array.array_forum_cate, categoryId);
	}

	public String getUsedGoodsKindName(int kindId) {
		return nameById(R.array.array_dealusedgoods_kind, kindId);
	}

	/**
	 * Array position p holds the name for id p + 1, the same order the 1-based lookups use.
	 */
	public String[] getGoodsKinds() {
		return getArray(R.array.array_dealusedgoods_kind);
	}

	public String getPriceTypeName(int priceType) {
		return nameById(R.array.array_dealusedgoods_pricetype, priceType);
	}

	public String[] getPriceTypes() {
		return getArray(R.array.array_dealusedgoods_pricetype);
	}

	public String getNewOldPercentName(int newOldPercent) {
		return nameById(R.array.array_dealusedgoods_newoldpercent, newOldPercent);
	}

	public String[] getNewOldPercentages() {
		return getArray(R.array.array_dealusedgoods_newoldpercent);
	}

	public String getYellowPageCategoryName(int categoryId) {
		return nameById(R.array.array_yellowpage_cate, categoryId);
	}

	/**
	 * 	按选择器序号（从0开始）取黄页类别
	 * 
	 * @param index
	 * @return
	 */
	public String getYellowPageCategoryAt(int index) {
		// Turns a 0-based picker position into the 1-based id that nameById expects, so index 0
		// gives the first name.
		return nameById(R.array.array_yellowpage_cate, index + 1);
	}

	public String[] getYellowPageCategories() {
		return getArray(R.array.array_yellowpage_cate);
	}

	public String getYellowPageTypeName(int type) {
		return nameById(R.array.array_yellowpage_cate, type);
	}

	/**
	 * 	区域名称：优先取服务器下发的区域，否则取内置的区域表
	 * 
	 * @param areaId
	 * @return
	 */
	public String getAreaName(int areaId) {
		// The id first goes through AreaCache.toIndex; an empty name from the cache falls back to
		// the built-in array at the same area id.
		String name = AreaCache.getInstance().getName(AreaCache.getInstance().toIndex(areaId));
		return name.length() > 0 ? name : nameById(R.array.array_area, areaId);
	}

	/********************************* 其他 *********************************/

	/**
	 * 	全屏查看图片
	 * 
	 * @param activity
	 * @param info
	 */
	public void openImage(Activity activity, ImageInfo info) {
		// Only one image is passed, so the pager opens at position 0 with nothing to swipe to.
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		intent.putExtra("com.lanlaren.huairen.Images", new String[] { info.url });
		intent.putExtra("com.lanlaren.huairen.Image_Position", 0);
		activity.startActivity(intent);
	}

	public void clearItems() {
		// Clearing first also empties the list for any other holder of the same list before this
		// field drops its reference.
		if (cachedItems != null) {
			cachedItems.clear();
		}
		cachedItems = null;
	}
}
