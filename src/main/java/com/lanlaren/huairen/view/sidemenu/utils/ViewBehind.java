/*
 * Holds the menu view, filling the layer, and shifts it by scrolling in step with the layer above.
 * ViewAbove reports an open fraction, and onAboveScrolled turns it into scrollX = (1 - fraction) ×
 * width × scrollScale. The last fraction is kept, so a scale change or a relayout re-applies the
 * same position.
 */
package com.lanlaren.huairen.view.sidemenu.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 侧滑菜单的底层：放菜单内容，被上层(ViewAbove)盖住。上层滑开时菜单跟着移动，
 * 移动量是上层的 scrollScale 倍(0 为不动)。item 0 为菜单完全露出，1 为被盖住。
 */
public class ViewBehind extends ViewGroup {
	private View content;
	/**
	 * With 0 the menu stays still while the layer above slides.
	 */
	private float scrollScale = 0;
	/** How far the menu is shown, from 0 (covered) to 1 (fully shown). */
	private float openFraction = 0;

	public ViewBehind(Context context) {
		this(context, null);
	}

	public ViewBehind(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContent(View v) {
		if (content != null) {
			removeView(content);
		}
		content = v;
		addView(content);
	}

	public void refreshContent() {
		requestLayout();
	}

	public void setScrollScale(float scrollScale) {
		this.scrollScale = scrollScale;
		onAboveScrolled(openFraction);
	}

	public void setCurrentItem(int item) {
		// Item 0 maps to fraction 1 (no offset) and any other item to 0 (full offset); the move is
		// immediate, without animation.
		onAboveScrolled(item == 0 ? 1 : 0);
	}

	/**
	 * Follows the above layer: a covered menu sits scrollScale of its width further in.
	 */
	void onAboveScrolled(float openFraction) {
		this.openFraction = openFraction;
		// Example with a width of 400 and a scale of 0.25: fraction 0 gives scrollX 100, 0.5 gives
		// 50, and 1 gives 0.
		scrollTo((int) ((1 - openFraction) * getWidth() * scrollScale), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (content != null) {
			content.layout(0, 0, r - l, b - t);
		}
		// The width is known only after layout, so the position is recomputed here; before the
		// first layout getWidth is 0 and scrollX stays 0.
		onAboveScrolled(openFraction);
	}
}
