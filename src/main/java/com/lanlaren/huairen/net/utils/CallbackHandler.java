/*
 * Handler that passes each message's object, a Drawable or null, to the ImageCallback for its
 * ImageView, on the thread this handler was created on.
 */
package com.lanlaren.huairen.net.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class CallbackHandler extends Handler {

	final ImageLoader loader;
	private final ImageCallback callback;
	private final ImageView view;

	CallbackHandler(ImageLoader loader, ImageCallback callback, ImageView view) {
		this.loader   = loader;
		this.callback = callback;
		this.view     = view;
	}

	@Override
	public void handleMessage(Message message) {
		callback.onImageLoaded(view, (Drawable)message.obj);
	}
}
