/*
 * Holds one content view that fills the layer, and moves it sideways by scrolling the whole group.
 * A scrollX of 0 shows the content in full (item 0), and a scrollX of minus the menu width
 * uncovers the menu (item 1). Drags in onTouchEvent scroll directly within those bounds. Release
 * calls setCurrentItem, which starts a Scroller animation that computeScroll advances frame by
 * frame. Every scroll change goes to the linked ViewBehind as an open fraction, so setViewBehind
 * must be called for the menu to follow, and onLayout re-applies the resting position whenever no
 * animation is running.
 */
package com.lanlaren.huairen.view.sidemenu.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单的上层：放页面内容，盖在 ViewBehind 之上。两个位置：item 0 内容铺满，
 * item 1 内容右移一个菜单宽度、露出左边的菜单。允许翻页时可横向拖动内容，
 * 松手后停到较近的位置；菜单露出时点击内容回到 item 0。
 */
public class ViewAbove extends ViewGroup {

	/**
	 * Layout parameters of the above content.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	private View content;
	private ViewBehind viewBehind;
	private int currentItem = 0;
	private boolean pagingEnabled = true;
	private final Scroller scroller;
	private final int touchSlop;
	private float downX;
	private float lastX;
	private boolean dragging;

	public ViewAbove(Context context) {
		this(context, null);
	}

	public ViewAbove(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Replaces any earlier content view, so the group never holds more than one child; with null
	 * params the view is added with default layout parameters.
	 */
	public void setContent(View v, ViewGroup.LayoutParams params) {
		if (content != null) {
			removeView(content);
		}
		content = v;
		if (params != null) {
			addView(content, params);
		} else {
			addView(content);
		}
	}

	public void refreshContent() {
		requestLayout();
	}

	public void setViewBehind(ViewBehind viewBehind) {
		this.viewBehind = viewBehind;
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int item) {
		// Any value up to 0 becomes item 0 and any larger value becomes item 1, so for example 5
		// is treated as 1.
		currentItem = item <= 0 ? 0 : 1;
		int targetX = -menuWidth() * currentItem;
		// Stopping a running animation first makes the new scroll start from the current scrollX
		// instead of racing the old one.
		scroller.forceFinished(true);
		// Example with a 400px menu: scrollX -100 going to item 1 targets -400, so dx is -300,
		// spread over 250 ms.
		scroller.startScroll(getScrollX(), 0, targetX - getScrollX(), 0, 250);
		invalidate();
	}

	/**
	 * The width of the behind layer, i.e. how far the content moves to show the menu.
	 */
	private int menuWidth() {
		// Falls back when no ViewBehind is linked or it has not been laid out yet (width 0); a
		// 1000px-wide layer then gives 800.
		if (viewBehind != null && viewBehind.getWidth() > 0) {
			return viewBehind.getWidth();
		}
		return getWidth() * 4 / 5;
	}

	@Override
	public void computeScroll() {
		// Returns false once the animation is over; the invalidate below schedules another frame,
		// which calls computeScroll again until then.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (viewBehind != null && menuWidth() > 0) {
			// The fraction is how far the content has moved right, relative to the menu width:
			// scrollX -400 with a 400px menu gives 1, -200 gives 0.5 and 0 gives 0.
			viewBehind.onAboveScrolled(-l / (float) menuWidth());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with 0 takes the spec's size for EXACTLY and AT_MOST and 0 for
		// UNSPECIFIED; the content is then forced to exactly that size.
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
		// Only at rest, so a relayout during an animation doesn't jump over it; a size change at
		// rest re-snaps to the current item with the new menu width.
		if (scroller.isFinished()) {
			scrollTo(-menuWidth() * currentItem, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!pagingEnabled) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Both positions are reset on every down, so the slop test measures from this touch
			// only.
			downX = lastX = ev.getX();
			dragging = false;
			// with the menu shown, a touch on the visible content belongs to this layer
			return currentItem == 1 && ev.getX() >= -getScrollX();
		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance counts, so vertical scrolling inside the content is left to
			// the content.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			return dragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pagingEnabled) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (currentItem == 1 && ev.getX() < -getScrollX()) {
				// touch on the exposed menu area belongs to the layer below
				return false;
			}
			// Reached for a down on the content itself, or with the menu closed.
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// The content follows the finger: a move 10px to the right lowers scrollX by 10.
				int x = getScrollX() - (int) (ev.getX() - lastX);
				// Keeps scrollX between -menuWidth and 0; with a 400px menu, -450 becomes -400 and
				// 20 becomes 0.
				scrollTo(Math.max(-menuWidth(), Math.min(0, x)), 0);
			}
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With a 400px menu, release at scrollX -250 settles on item 1 (250 > 200), and at
			// -150 it settles on item 0.
			if (dragging) {
				// settle on whichever position is nearer
				setCurrentItem(-getScrollX() > menuWidth() / 2 ? 1 : 0);
			} else if (currentItem == 1) {
				// A tap without a drag while the menu is open closes it.
				setCurrentItem(0);
			}
			dragging = false;
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
