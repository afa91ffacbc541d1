/*
 * Loads remote images into ImageViews asynchronously. display sends the default image to a
 * CallbackHandler at once, then queues a LoadTask on a shared pool. The task calls
 * downloadDrawable, which caches each URL's bytes in a file named by the URL's MD5 hex and decodes
 * the image from that file.
 */
package com.lanlaren.huairen.net.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import app.util.AppUtils;
import app.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

	private final static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Because the queue is unbounded, the pool never grows past its 5 core threads; further tasks
	 * wait in order.
	 */
	private final static ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 30, 120, TimeUnit.SECONDS, workQueue);
	private static final String cacheDir = PathUtil.getPath("image/cache/",
			PathUtil.TYPE_GET_FILE_FROM_SD, true);

	protected static Drawable downloadDrawable(String url) {

		if (url == null || url.length() == 0) {
			return null;
		}

		Drawable toReturn = null;

		String name = AppUtils.md5Hex(url);

		File cache = new File(cacheDir);

		if (!cache.exists()) {
			cache.mkdirs();
		}
		File file = new File(cacheDir, name);
		// A cached file is decoded without network access; a failed download deletes its partial
		// file, so the next call retries.
		if (!file.exists() && !file.isDirectory()) {
			try {
				FileOutputStream fos = new FileOutputStream(file);
				URL dUrl = new URL(url);
				InputStream is = dUrl.openStream();
				byte[] buffer = new byte[1024];
				int ch = 0;

				while ((ch = is.read(buffer)) != -1) {
					fos.write(buffer, 0, ch);
				}

				fos.close();
				is.close();

				toReturn = Drawable.createFromPath(file.toString());
			} catch (IOException e) {
				file.delete();
			}
		} else {
			toReturn = Drawable.createFromPath(file.toString());
		}
		return toReturn;
	}

	public Drawable display(String url, ImageView view,
			ImageCallback imageCallback, Drawable defaultImg) {

		Drawable icon = null;

		// The handler binds to the calling thread's Looper, so display must run on a thread that
		// has one, normally the main thread; the method itself always returns null.
		Handler handler = new CallbackHandler(this, imageCallback, view);

		if (defaultImg != null) {
			Message msg = handler.obtainMessage(0, defaultImg);
			handler.sendMessage(msg);
		}

		executor.execute(new LoadTask(this, url, handler, defaultImg));

		return icon;
	}
}
