/*
 * Application class that keeps a static instance of itself and initializes the RongIM SDK in the
 * app's main process and in its io.rong.push process. It also provides toasts that appear only
 * while the app's main process is in the foreground. showToast depends on both instance and
 * activityManager, and onCreate sets both, so toasts work only after the application's onCreate
 * has run.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.util.AppConfig2;
import app.util.Logger;
import app.util.ScreenUtil;
import app.util.StringUtils;

import io.rong.app.RongCloudEvent;
import io.rong.imkit.RongIM;
import io.rong.imlib.ipc.RongExceptionHandler;

import java.util.List;

public class WCApplication extends FrontiaApplication {

    public final String TAG = "WCApplication";
    /** Below API 33, receivers of the app's own actions require this signature permission. */
    public static final String PRIVATE_BROADCAST_PERMISSION = "com.lanlaren.huairen.permission.PRIVATE_BROADCAST";
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static WCApplication instance = null;
    private ActivityManager activityManager = null;
    private InputMethodManager inputMethodManager = null;
    public Activity currentActivity = null;
    
    public WCApplication() {
        super();
    }
    
    public static WCApplication getInstance() {
        return instance;
    }
    
    /**
     * Searches the running-process list for the entry whose pid matches this process's pid, and
     * returns null when none matches.
     */
    public static String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        for (RunningAppProcessInfo procInfo : runningAppProcesses) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }
    
    private static Toast toast = null;
    /**
     * The context argument is unused; the toast is built on the application instance. A toast
     * already showing is cancelled first, so the new message replaces it instead of queuing behind
     * it.
     */
    public static void showToast(Context context, String string) {
        if (getInstance().isAppInForeground()) {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            toast = Toast.makeText(instance, StringUtils.nullToEmpty(string), Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    
    public static void showToast(String msg) {
        if (getInstance().isAppInForeground()) {
            showToast(instance, msg);
        }
    }
    
    public static void initPushManager(Context ctx) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(ctx));
    }
    
    // 判断程序是否在前台运行
    public boolean isAppInForeground() {
        // A null list from the system is treated as being in the background.
        List<RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        boolean inFsBackgroud = false;
        final String packageName = getPackageName();
        for (RunningAppProcessInfo appProcess : runningAppProcesses) {
            // Only the process named after the package is checked, so a foreground io.rong.push
            // process does not count.
            if (appProcess.processName.equals(packageName)) {
                inFsBackgroud = appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                break;
            }
        }
        return inFsBackgroud;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // hold the singleton
        instance = this;
        
        // RongIM is initialized in both the main and the push process, but RongCloudEvent and the
        // default exception handler are set up only in the main process.
        if (getApplicationInfo().packageName.equals(getProcessName(this.getApplicationContext()))
                ||
                "io.rong.push".equals(getProcessName(this.getApplicationContext()))) {
            
            RongIM.init(this);
            if (getApplicationInfo().packageName.equals(getProcessName(this.getApplicationContext()))) {
                RongCloudEvent.init(this);
                try {
                    // Failures while installing the handler are ignored, so startup continues.
                    Thread.setDefaultUncaughtExceptionHandler(new RongExceptionHandler(this));
                } catch (Exception e) {
                }
            }
            
            // start the app config
            AppConfig2.getInstance().init();
        }
        
        // isAppInForeground reads this manager, so showToast must not run before this assignment.
        this.activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        
        // log the screen size
        Logger.writeDebug(TAG, "【屏幕 px】" + ScreenUtil.getScreenWidth() + ", " + ScreenUtil.getScreenHeight());
        Logger.writeDebug(TAG, "【屏幕 dp】" + ScreenUtil.getScreenWidthDp(instance) + ", " + ScreenUtil.getScreenHeightDp(instance));
        
        initPushManager(this.getApplicationContext());
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
