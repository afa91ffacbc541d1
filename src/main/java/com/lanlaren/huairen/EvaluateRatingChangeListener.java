package com.lanlaren.huairen;

import android.widget.RatingBar;

/**
 * Keeps the rating at least 1 and shows it as a score.
 */
class EvaluateRatingChangeListener implements android.widget.RatingBar.OnRatingBarChangeListener {

	final WCEvaluateCreateActivity activity;

	public void onRatingChanged(RatingBar ratingbar, float f1, boolean flag) {
		// Zero stars is not allowed; the bar is pushed back to 1.
		if (f1 < 0.1F) {
			f1 = 1.0F;
			activity.ratingBar.setRating(1.0F);
		}
		// The cast happens before doubling, so 3.5 stars shows 3 * 2 = 6.
		activity.scoreView.setText((new StringBuilder(String.valueOf((int) f1 * 2))).append("\u5206").toString());
	}

	EvaluateRatingChangeListener(WCEvaluateCreateActivity wcevaluatecreateactivity) {
		activity = wcevaluatecreateactivity;
	}
}
