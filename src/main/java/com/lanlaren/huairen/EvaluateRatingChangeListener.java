/*
 * Shows the evaluation score as twice the star rating and never lets the rating drop below one
 * star.
 */
package com.lanlaren.huairen;

import android.widget.RatingBar;

class EvaluateRatingChangeListener implements android.widget.RatingBar.OnRatingBarChangeListener {

	final WCEvaluateCreateActivity activity;

	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// A rating under 0.1 is reset to one star, both in the local value and on the bar.
		if (rating < 0.1F) {
			rating = 1.0F;
			activity.ratingBar.setRating(1.0F);
		}
		// The cast applies before doubling: 3.5 stars gives (int)3.5 = 3, then 6.
		activity.scoreView.setText((new StringBuilder(String.valueOf((int) rating * 2))).append("\u5206").toString());
	}

	EvaluateRatingChangeListener(WCEvaluateCreateActivity activity) {
		this.activity = activity;
	}
}
