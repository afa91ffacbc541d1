/*
 * Reuses the parent's range 0..length-1, so the row count equals the array length, and returns the
 * array entry as the row text instead of the number.
 */
package com.lanlaren.huairen.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel adapter over a fixed array of strings, one row each.
 */
public class WheelTextAdapter extends AbstractWheelAdapter {
	private String[] items;

	public WheelTextAdapter(Context context, String[] items) {
		// An empty array gives a max of -1 and a count of 0.
		super(context, 0, items.length - 1);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		return items[index];
	}
}
