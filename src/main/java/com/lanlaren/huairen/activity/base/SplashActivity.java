/*
 * Splash screen that stays up at least SPLASH_SHOW_TIME milliseconds before routing on
 * GuideManager's update status. scheduleLaunch runs optional setup, measures how long it took and
 * sends LAUNCH_MAIN to SplashHandler with the time that remains. routeByVersion chooses between
 * opening the main screen directly and saving the version code first. Pressing back drops the
 * pending message and closes the splash without opening anything.
 */
package com.lanlaren.huairen.activity.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.lanlaren.huairen.MainActivity;
import com.lanlaren.huairen.R;

import app.util.AppHelper;
import app.util.GuideManager;
import app.util.ScreenUtil;

import java.util.List;

public class SplashActivity extends Activity {
    /**
     * Minimum display time in milliseconds, one second.
     */
    private static final int SPLASH_SHOW_TIME = 1000;
    /**
     * The message scheduleLaunch sends and SplashHandler routes on; the back key removes it while
     * it is pending.
     */
    static final int LAUNCH_MAIN = 513;

    private final Handler handler = new SplashHandler(this);
    private boolean handled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        scheduleLaunch();
        ScreenUtil.lockPortrait(this);
        ScreenUtil.hideStatusBar(this);
    }

    private void scheduleLaunch() {
        long start = System.currentTimeMillis();
        // Any status other than 0 triggers setup; its time is subtracted from the wait, so 300 ms
        // spent here leaves a 700 ms delay.
        if (GuideManager.getUpdateStatus() != 0) {
            // 移除快捷方式并初始化
            removeLauncherShortcut();
            ScreenUtil.initScreen();
            // Posted to the handler rather than run inline, so it runs after onCreate returns and
            // is queued ahead of the launch message sent below.
            handler.post(new SplashInitRunnable(this));
        }
        if (!handled) {
            long time = System.currentTimeMillis() - start;
            if (time < SPLASH_SHOW_TIME) {
                handler.sendEmptyMessageDelayed(LAUNCH_MAIN, SPLASH_SHOW_TIME - time);
            } else {
                // Setup already took the whole minimum time, so the launch message is sent without
                // delay.
                handler.sendEmptyMessage(LAUNCH_MAIN);
            }
        }
    }

    final void routeByVersion() {
        // Status 0 opens the main screen directly only when the guide was already shown;
        // otherwise, and for statuses 1 and 2, the version code is saved first. Status 1 also sets
        // AppHelper.isOffline. Any other status starts nothing and leaves the splash open.
        switch (GuideManager.getUpdateStatus()) {
            case 0:
                if (GuideManager.isWcguideShown()) {
                    // 直接进入主体
                    openMainActivity();
                } else {
                    markVersionAndOpen();
                }
                break;
            case 1:
                AppHelper.isOffline = true;
                markVersionAndOpen();
                break;
            case 2:
                markVersionAndOpen();
                break;
            default:
                break;
        }
    }

    // 进入应用的主体
    private void openMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing main activity in the task, and finish
        // then takes the splash off the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // 保存状态后进入主体
    private void markVersionAndOpen() {
        // The save is started and the main screen opened without waiting for it to complete.
        GuideManager.saveAsync(ScreenUtil.getVersionCode());
        openMainActivity();
    }

    /**
     * 移除Launcher快捷方式
     */
    public void removeLauncherShortcut() {
        final Intent shortcut = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        ComponentName comp = new ComponentName("com.lanlaren.huairen", "com.lanlaren.huairen" +
                ".activity.base.SplashActivity");
        final Intent addShortcutIntent = new Intent(Intent.ACTION_MAIN, null);
        addShortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        addShortcutIntent.setPackage("com.lanlaren.huairen");
        // The launcher activities of this package are queried only for the label; the uninstall
        // broadcast names that label and an intent for SplashActivity, and is not sent when no
        // launcher activity is found.
        final List<ResolveInfo> apps = this.getPackageManager()
                .queryIntentActivities(addShortcutIntent,
                        PackageManager.GET_ACTIVITIES);
        if (apps.size() != 0) {
            ResolveInfo app = apps.get(0);
            if (app != null) {
                shortcut.putExtra("android.intent.extra.shortcut.NAME", app
                        .loadLabel(this.getPackageManager()));
                // 快捷方式的启动意图
                Intent intent = (new Intent(Intent.ACTION_MAIN))
                        .setComponent(comp);
                shortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);
                sendBroadcast(shortcut);
            }
        }
    }

    protected void skipSplash() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 用户直接跳过启动页清理处理程序的启动消息
            if (handler != null) {
                handler.removeMessages(LAUNCH_MAIN);
            }
            // 关闭启动页
            skipSplash();
        }
        // Other keys fall through to the default handling unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
