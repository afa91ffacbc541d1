/*
 * Animation callbacks for a Banner's slide: the banner is marked ANIMATING when the slide starts
 * and READY when it ends, its content view is hidden after a closing slide, and then
 * onSlideFinished is called.
 */
package com.lanlaren.huairen.view;

import android.view.View;
import android.view.animation.Animation;

class BannerAnimationListener implements Animation.AnimationListener {

	final Banner banner;

	BannerAnimationListener(Banner banner) {
		this.banner = banner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.banner.state = Banner.BannerState.READY;
		if (this.banner.closing) {
			this.banner.contentView.setVisibility(View.GONE);
		}
		this.banner.onSlideFinished();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		this.banner.state = Banner.BannerState.ANIMATING;
	}
}
