/*
 * Self-rescheduling task that updates the countdown, then posts itself back to the activity's
 * handler one second later, repeating until it is removed from that handler.
 */
package com.lanlaren.huairen;

class WelfareDetailPeriodicRefreshTask implements Runnable {
	
	final WelfareDetailActivity welfareDetailActivity;

	WelfareDetailPeriodicRefreshTask(WelfareDetailActivity welfareDetailActivity) {
		this.welfareDetailActivity = welfareDetailActivity;
	}

	@Override
	public void run() {
		welfareDetailActivity.updateCountdown();
		welfareDetailActivity.handler.postDelayed(this, 1000L);
	}

}
