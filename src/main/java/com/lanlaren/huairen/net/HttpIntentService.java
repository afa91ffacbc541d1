/*
 * Abstract IntentService base whose worker thread is named "HttpIntentService"; it adds no
 * handling of its own.
 */
package com.lanlaren.huairen.net;

import android.app.IntentService;

public abstract class HttpIntentService extends IntentService {

	public HttpIntentService() {
		super("HttpIntentService");
	}
}
