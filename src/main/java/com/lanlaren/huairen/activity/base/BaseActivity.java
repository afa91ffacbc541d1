/*
 * Abstract base activity that keeps a network-state banner and listener in step with the screen in
 * front. Each onResume installs a fresh listener on the shared NetworkChangeReceiver instance,
 * shows or hides the banner from the receiver's static enabled flag, and records this activity as
 * WCApplication's current one. The three UI-thread helpers post progress runnables bound to this
 * activity. Back presses go to the subclass's handleBack.
 */
package com.lanlaren.huairen.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanlaren.huairen.WCApplication;
import com.lanlaren.huairen.net.NetworkChangeReceiver;

public abstract class BaseActivity extends Activity {
    protected final String logTag = "BaseActivity";
    private boolean dataLoaded;
    /**
     * Set by subclasses; while it is null, the banner update does nothing.
     */
    protected RelativeLayout networkBanner;
    protected NetworkChangeReceiver networkReceiver = NetworkChangeReceiver.getInstance();

    public BaseActivity() {

    }

    protected void registerNetworkListener() {
        dataLoaded = true;
        // The receiver instance is shared by every screen, so each resume swaps in a listener
        // bound to the activity being resumed.
        networkReceiver.setListener(null);
        networkReceiver.setListener(new BaseActivityNetworkListener(this));
    }

    private void updateNetworkBanner() {
        if (networkBanner != null) {
            if (NetworkChangeReceiver.enabled) {
                networkBanner.setVisibility(View.GONE);
            } else {
                networkBanner.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void refreshOnUiThread() {
        runOnUiThread(new ShowProgressRunnable(this));
    }

    protected void notifyOnUiThread() {
        runOnUiThread(new HideProgressRunnable(this));
    }

    protected void dismissOnUiThread() {
        runOnUiThread(new HideProgressViewRunnable(this));
    }

    protected Toast toast = null;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    protected abstract void handleBack();

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataLoaded = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any toast a subclass kept here so it is not left showing after the screen is
        // destroyed.
        if (toast != null) {
            toast.cancel();
        }
    }

    private void prepareResume() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        prepareResume();
        registerNetworkListener();
        updateNetworkBanner();
        WCApplication.getInstance().currentActivity = this;
    }
}
