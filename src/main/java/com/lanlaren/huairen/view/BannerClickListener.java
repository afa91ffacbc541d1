/*
 * Click handler for a Banner: it first raises the banner to the front when autoBringToFront is
 * set, then, if canToggle() allows, posts slideRunnable to the view's message queue.
 */
package com.lanlaren.huairen.view;

import android.view.View;

class BannerClickListener implements View.OnClickListener {

	final Banner banner;

	BannerClickListener(Banner banner) {
		this.banner = banner;
	}

	@Override
	public void onClick(View view) {
		// 首先设置顶层的 Banner
		if ( this.banner.autoBringToFront ) {
			this.banner.bringToFront();
		}
		
		// 可以切换时启动滑动动画
		if (this.banner.canToggle()) {
			this.banner.post(this.banner.slideRunnable);
		}

	}

}
