/*
 * When the welcome enter animation ends, completes the enter step and marks the screen as entered.
 */
package com.lanlaren.huairen;

import android.view.animation.Animation;

class WelcomeAnimationEndListener implements android.view.animation.Animation.AnimationListener {

    final WCWelcomeActivity activity;

    public void onAnimationEnd(Animation animation) {
        // entered is set only after finishEnterAnimation returns; the start and repeat callbacks
        // do nothing.
        activity.finishEnterAnimation(true);
        activity.entered = true;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    WelcomeAnimationEndListener(WCWelcomeActivity activity) {
        this.activity = activity;
    }
}
