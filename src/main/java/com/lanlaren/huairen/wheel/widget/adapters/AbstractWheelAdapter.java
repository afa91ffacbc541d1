/*
 * Turns a row index into a TextView for WheelView: row i stands for minValue + i, and its text
 * comes from getItemText with the label appended. A new TextView is styled by configureTextView
 * once, when it is created; a reused one keeps its style, so setTextSize affects only views
 * created afterwards.
 */
package com.lanlaren.huairen.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Wheel adapter over the numbers minValue..maxValue, each shown as text followed by an optional
 * label (e.g. "2015年"). Subclasses change the text through getItemText and the look through
 * configureTextView.
 */
public class AbstractWheelAdapter {
	protected Context context;
	private int minValue;
	private int maxValue;
	private int textSize = 24;
	private String label;

	public AbstractWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		// The range is inclusive: 2000..2015 gives 16, and a max of min - 1 gives 0.
		return maxValue - minValue + 1;
	}

	public CharSequence getItemText(int index) {
		// The index is not range-checked; WheelView passes only 0..count-1.
		return Integer.toString(minValue + index);
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * The view of one wheel row, reusing convertView when it is one of ours.
	 */
	public View getItem(int index, View convertView) {
		TextView view;
		// Any TextView passed in is reused; null or any other view makes a new one.
		if (convertView instanceof TextView) {
			view = (TextView) convertView;
		} else {
			view = new TextView(context);
			configureTextView(view);
		}
		CharSequence text = getItemText(index);
		// The label follows the text directly, for example the text 2015 with the label 年.
		view.setText(label != null ? text + label : text);
		return view;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(0xFF585858);
		view.setGravity(Gravity.CENTER);
		// The size is read in sp, so it follows the user's font scale.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setSingleLine(true);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		view.setPadding(0, padding, 0, padding);
	}
}
