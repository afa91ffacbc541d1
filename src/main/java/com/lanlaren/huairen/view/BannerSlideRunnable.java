/*
 * Starts a Banner's content slide, picking direction, start X and duration from its state, drag
 * position and fling velocity. The animation reports back through animationListener, and a zero
 * duration runs the same end steps at once.
 */
package com.lanlaren.huairen.view;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

// 启动滑动动画
class BannerSlideRunnable implements Runnable {

	final Banner banner;

	BannerSlideRunnable(Banner banner) {
		this.banner = banner;
	}

	@Override
	public void run() {
		// Skipped until contentWidth is positive, which also guards the division by width below.
		if (this.banner.contentWidth > 0) {
			if (this.banner.state == Banner.BannerState.FLYING) {
				// After a fling, position 0 or 2 inverts how the velocity sign is read: position 1
				// with positive velocity means closing, position 0 with positive velocity means
				// opening.
				this.banner.closing = (this.banner.position == 0 || this.banner.position == 2) ^ this.banner.velocity > 0.0F;
			}
			int targetX = this.banner.contentWidth;

			int side;
			if ((!this.banner.closing)) {
				side = targetX;
				targetX = 0;
			} else {
				side = 0;
			}

			if (this.banner.state == Banner.BannerState.TRACKING) {
				// 滑向离当前位置较近的一端
				if (Math.abs(this.banner.trackX - side) < Math.abs(this.banner.trackX - targetX)) {
					// E.g. width 400, closing, trackX 100: 0 is nearer than 400, so the slide
					// reverses to opening and ends at 0.
					this.banner.closing = this.banner.closing ? false : true;
					targetX = side;
				}
				side = (int) this.banner.trackX;
			} else if (this.banner.state == Banner.BannerState.FLYING) {
				side = (int) this.banner.trackX;
			}

			// 计算时间
			int duration = 0;
			if (this.banner.state == Banner.BannerState.FLYING && this.banner.linearFlying) {
				duration = Math
						.max((int) (1000.0F * Math.abs((targetX - side) / this.banner.velocity)),
								20);
			} else {
				// Multiplying first avoids integer truncation: duration 300, distance 100 and
				// width 400 give 75 ms.
				duration = this.banner.duration
						* Math.abs(targetX - side) / this.banner.contentWidth;
			}
			duration = Math.min(duration, this.banner.duration);

			this.banner.trackY = this.banner.trackX = 0.0F;
			if (duration == 0) {
				this.banner.state = Banner.BannerState.READY;
				if (this.banner.closing) {
					this.banner.contentView.setVisibility(View.GONE);
				}
				this.banner.onSlideFinished();
			} else {
				TranslateAnimation animation = new TranslateAnimation(side,
						targetX, 0, 0);
				animation.setDuration(duration);
				animation.setAnimationListener(this.banner.animationListener);

				// start the animation
				if (this.banner.state == Banner.BannerState.FLYING && this.banner.linearFlying) {
					animation.setInterpolator(new LinearInterpolator());
				} else if (this.banner.interpolator != null) {
					animation.setInterpolator(this.banner.interpolator);
				}
				this.banner.startAnimation(animation);
			}
		}
	}
}
