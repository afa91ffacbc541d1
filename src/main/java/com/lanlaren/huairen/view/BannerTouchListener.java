/*
 * Passes a Banner's touches to its gestureDetector unless a slide is animating, and posts
 * slideRunnable on an ACTION_UP the detector leaves unhandled. If the content was hidden at
 * touch-down, the first later event passes the content width to offsetHandler.offset, and that
 * event and each later one get their location moved by minus that width.
 */
package com.lanlaren.huairen.view;

import android.view.MotionEvent;
import android.view.View;

class BannerTouchListener implements View.OnTouchListener {

	final Banner banner;
	int deltaX;
	int deltaY;
	boolean dragging;

	BannerTouchListener(Banner banner) {
		this.banner = banner;
	}

	@Override
	public boolean onTouch(View view, MotionEvent me) {
		if (this.banner.state != Banner.BannerState.ANIMATING) {
			final int action = me.getAction();

			if (action == MotionEvent.ACTION_DOWN) {
				// 按下时按需置顶
				if ( this.banner.autoBringToFront ) {
					this.banner.bringToFront();
				}
				
				// 开始记录拖拽
				this.deltaX = 0;
				this.deltaY = 0;
				if (this.banner.contentView.getVisibility() == View.GONE) {
					// 内容已隐藏时，按内容宽度偏移
					this.deltaX = 1;
				}
				this.dragging = true;
			} else {
				if (this.dragging) {
					// 首次移动时应用偏移
					this.deltaX *= this.banner.contentWidth;
					this.deltaY *= this.banner.contentHeight;
					this.banner.offsetHandler.offset(this.deltaX, this.deltaY);
					this.dragging = false;
					this.deltaX = -this.deltaX;
					this.deltaY = -this.deltaY;
				}

				me.offsetLocation(this.deltaX, this.deltaY);
			}
			
			if (!this.banner.gestureDetector.onTouchEvent(me)) {
				if (action == MotionEvent.ACTION_UP) {
					this.banner.post(this.banner.slideRunnable);
				}
			}
		}
		// Returning false leaves each event unconsumed.
		return false;
	}
}
