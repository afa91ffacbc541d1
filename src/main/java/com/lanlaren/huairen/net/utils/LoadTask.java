/*
 * Pool task from ImageLoader.display. It downloads the image, falls back to the default drawable
 * when the download yields null, and sends the result, which may still be null, to the handler's
 * thread.
 */
package com.lanlaren.huairen.net.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

class LoadTask implements Runnable {

	final ImageLoader loader;
	private final String url;
	private final Handler handler;
	private final Drawable defaultImg;

	LoadTask(ImageLoader loader, String url, Handler handler, Drawable defaultImg) {
		this.loader     = loader;
		this.url        = url;
		this.handler    = handler;
		this.defaultImg = defaultImg;
	}

	@Override
	public void run() {
		Drawable img = ImageLoader.downloadDrawable(url);
		if (img == null) {
			img = defaultImg;
		}
		Message message = handler.obtainMessage(0, img);
		handler.sendMessage(message);
	}
}
