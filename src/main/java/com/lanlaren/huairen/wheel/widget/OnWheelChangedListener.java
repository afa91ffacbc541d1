/*
 * WheelView calls this with the previous and new index each time its current item moves.
 */
package com.lanlaren.huairen.wheel.widget;

/**
 * Told each time a WheelView's current item changes, while it is scrolled or set.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
