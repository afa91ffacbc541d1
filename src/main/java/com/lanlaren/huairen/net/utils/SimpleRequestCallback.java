/*
 * Makes the three error handlers no-ops, so subclasses implement only onSuccess.
 */
package com.lanlaren.huairen.net.utils;

public abstract class SimpleRequestCallback implements RequestCallback {
	@Override
	public void onIOError() {}
	@Override
	public void onJsonError() {}
	@Override
	public void onTimeout() {}
}
