/*
 * Handles the end of the welcome screen's exit animation: it completes the exit, clears entered,
 * and toggles the soft keyboard.
 */
package com.lanlaren.huairen;

import android.content.Context;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

class WelcomeInputAnimationListener implements android.view.animation.Animation.AnimationListener {

    final WCWelcomeActivity activity;

    public void onAnimationEnd(Animation animation) {
        activity.finishExitAnimation(true);
        // Cleared after finishExitAnimation, mirroring the enter listener, which sets it after
        // finishEnterAnimation.
        activity.entered = false;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than only hiding it, with
        // HIDE_NOT_ALWAYS as the hide flag.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    WelcomeInputAnimationListener(WCWelcomeActivity activity) {
        this.activity = activity;
    }
}
