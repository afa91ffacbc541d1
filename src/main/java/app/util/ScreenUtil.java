/*
 * Static helpers for the screen, the soft keyboard, network state and bitmap shapes. Display
 * metrics are read once from the application's resources and cached in a static field, which
 * initScreen refreshes. dpToPx, the pixel size getters and toSquareCorner all read through that
 * cache, while the dp size getters use the context they are passed. The shape helpers draw the
 * source into a new ARGB_8888 bitmap through a mask and return the new bitmap.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanlaren.huairen.WCApplication;

/**
 * 	屏幕、键盘、网络及图片形状相关工具类
 * 
 */
public class ScreenUtil {

	/**
	 * Shared by all callers; stays null until getMetrics or initScreen first fills it.
	 */
	private static DisplayMetrics metrics = null;

	/**
	 * Filled lazily, so the application instance must exist before the first size or dp call.
	 */
	private static DisplayMetrics getMetrics() {
		if (metrics == null) {
			metrics = WCApplication.getInstance().getResources().getDisplayMetrics();
		}
		return metrics;
	}

	/**
	 * 	首次启动或升级后，重新读取屏幕参数
	 */
	public static void initScreen() {
		// Overwrites the cache unconditionally, so later reads see the current metrics.
		metrics = WCApplication.getInstance().getResources().getDisplayMetrics();
	}

	/**
	 * 	首次启动或升级后，创建当前用户目录
	 */
	public static void init() {
		// Calls PathUtil.getUserDir() and drops its return value.
		PathUtil.getUserDir();
	}

	/**
	 * 	锁定竖屏
	 * 
	 * @param activity
	 */
	public static void lockPortrait(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 	隐藏状态栏（全屏）
	 * 
	 * @param activity
	 */
	public static void hideStatusBar(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 	获取app的版本号（versionCode）
	 * 
	 * @return
	 */
	public static int getVersionCode() {
		// Stays 0 when the package lookup fails, so callers get 0 instead of an exception.
		int versionCode = 0;
		try {
			versionCode = WCApplication.getInstance().getPackageManager()
					.getPackageInfo(WCApplication.getInstance().getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			Logger.exception("getVersionCode", e);
		}
		return versionCode;
	}

	/**
	 * 	输入框获取焦点并弹出软键盘
	 * 
	 * @param editText
	 */
	public static void showKeyboard(EditText editText) {
		editText.requestFocus();
		// Puts the cursor after the last character, so typing continues the existing text.
		editText.setSelection(editText.getText().length());
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 	隐藏软键盘
	 * 
	 * @param editText
	 */
	public static void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 	dp转px
	 * 
	 * @param dp
	 * @return
	 */
	public static int dpToPx(float dp) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
		// example, 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dp * getMetrics().density + 0.5f);
	}

	/**
	 * 	当前是否没有可用网络
	 * 
	 * @return
	 */
	public static boolean isNetworkUnavailable() {
		ConnectivityManager manager = (ConnectivityManager) WCApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Having no active network and having one that is not connected both count as unavailable.
		return info == null || !info.isConnected();
	}

	/**
	 * 	屏幕宽度（px）
	 * 
	 * @return
	 */
	public static int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	/**
	 * 	屏幕高度（px）
	 * 
	 * @return
	 */
	public static int getScreenHeight() {
		return getMetrics().heightPixels;
	}

	/**
	 * 	屏幕宽度（dp）
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenWidthDp(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The cast truncates. For example, 1080 px at density 2.75 is 392.7, returned as 392.
		return (int) (dm.widthPixels / dm.density);
	}

	/**
	 * 	屏幕高度（dp）
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenHeightDp(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (dm.heightPixels / dm.density);
	}

	/**
	 * 	商品图片区域的高度（与屏幕同宽的正方形）
	 * 
	 * @return
	 */
	public static int getPhotoHeight() {
		// Uses the cached screen width, which makes the photo area a square.
		return getScreenWidth();
	}

	/**
	 * 	裁剪为圆形图片（取中间的正方形）
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap toCircle(Bitmap bitmap) {
		// Crops the centred square. For example, 400x300 gives size 300, left 50 and top 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Clears to transparent, so only the circle drawn next is opaque.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the source only where the circle was drawn, so the circle must be drawn
		// before the bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source rectangle picks the centred square and the destination fills the whole
		// output.
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);

		return output;
	}

	/**
	 * 	圆角图片
	 * 
	 * @param bitmap
	 * @param withBorder	是否带白色边框
	 * @return
	 */
	public static Bitmap toSquareCorner(Bitmap bitmap, boolean withBorder) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The 6 dp radius goes through the cached metrics, so it follows the screen density, not
		// the bitmap's.
		float radius = dpToPx(6.0F);

		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, w, h);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Drawn at full size without cropping, so the output matches the input's dimensions.
		canvas.drawBitmap(bitmap, 0, 0, paint);

		if (withBorder) {
			float borderWidth = dpToPx(2.0F);
			Paint borderPaint = new Paint();
			borderPaint.setAntiAlias(true);
			borderPaint.setColor(Color.WHITE);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centred on its path, so insetting by half its width keeps the whole
			// border inside the bitmap. For example, at density 2 the 2 dp border is 4 px and the
			// inset is 2 px on each side.
			rect.inset(borderWidth / 2, borderWidth / 2);
			canvas.drawRoundRect(rect, radius, radius, borderPaint);
		}

		return output;
	}
}
