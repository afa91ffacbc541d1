/*
 * Keeps the evaluation rating at one star or more and shows the score as twice the whole star
 * count, followed by 分.
 */
package com.lanlaren.huairen;

import android.widget.RatingBar;

/**
 * RatingBar对象星级更改事件处理
 */
class WelfareEvaluateCreateRatingListener implements
		RatingBar.OnRatingBarChangeListener {

	final WelfareEvaluateCreateActivity welfareEvaluateCreateActivity;

	WelfareEvaluateCreateRatingListener(
			WelfareEvaluateCreateActivity welfareEvaluateCreateActivity) {
		this.welfareEvaluateCreateActivity = welfareEvaluateCreateActivity;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		if (rating < 0.1f) {
			rating = 1;
			welfareEvaluateCreateActivity.ratingBar.setRating(1);
		}
		// The int cast binds before the multiply, so 3.5 stars shows 6分 and 5 stars shows 10分.
		welfareEvaluateCreateActivity.scoreText.setText(String.valueOf((int)rating * 2) + "分");
	}

}
