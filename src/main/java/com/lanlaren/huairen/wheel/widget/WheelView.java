/*
 * Draws adapter rows itself instead of hosting child views: onDraw asks the adapter for up to
 * seven rows around currentItem, lays out each at row height and shifts it by scrollingOffset.
 * Drags feed scrollBy directly, while flings run a Scroller whose per-frame deltas computeScroll
 * passes to scrollBy. justify sets the offset back to zero when the gesture or fling ends.
 * Scrolling changes currentItem only in scrollBy, which notifies the listeners; setCurrentItem
 * jumps without animation.
 */
package com.lanlaren.huairen.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.lanlaren.huairen.wheel.widget.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直滚动，中间一行为当前项。拖动或甩动后停在最近的一行，
 * 当前项每变化一次就通知 OnWheelChangedListener。
 */
public class WheelView extends View {
	/** Rows shown at once; the middle one is the current item. */
	private static final int VISIBLE_ITEMS = 5;

	private AbstractWheelAdapter viewAdapter;
	private int currentItem = 0;
	private int itemHeight = 0;
	/** How far the rows are dragged off their resting place, in pixels (down is positive). */
	private int scrollingOffset = 0;
	private float lastTouchY;
	private int lastScrollerY;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * One extra slot above and below the five visible rows lets a row be drawn while it slides in;
	 * slot i + half holds the view for row current + i and is handed back to the adapter for
	 * reuse.
	 */
	private final View[] itemViews = new View[VISIBLE_ITEMS + 2];
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics()));
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollerY = 0;
				// The fling moves only along y, starting from 0; lastScrollerY is reset so
				// computeScroll measures deltas from that start, and scrollBy stops the fling at
				// the first or last item.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				invalidate();
				return true;
			}
		});
	}

	public void setViewAdapter(AbstractWheelAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Cached row views and the measured row height came from the old adapter, so both are
		// dropped and remeasured.
		for (int i = 0; i < itemViews.length; i++) {
			itemViews[i] = null;
		}
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the adapter's items, or a wheel without items, is ignored.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		scroller.forceFinished(true);
		scrollingOffset = 0;
		// Listeners hear only real changes; setting the same index just recentres the row.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	/**
	 * The wheel jumps to the item; animated is accepted for the callers' sake.
	 */
	public void setCurrentItem(int index, boolean animated) {
		setCurrentItem(index);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemHeight() {
		// Measured once from row 0 with no size limits, then cached; with no items or a zero
		// height the row height is 40dp.
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View sample = viewAdapter.getItem(0, null);
			sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = sample.getMeasuredHeight();
		}
		return itemHeight > 0 ? itemHeight : (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Prefers 80dp wide and five rows tall (a 40px row gives 200px); resolveSize keeps both
		// within the parent's specs.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
				getResources().getDisplayMetrics());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getItemHeight();
		// Top of the middle row: a 200px view with 40px rows gives 80.
		int top = (getHeight() - height) / 2;
		if (viewAdapter != null) {
			// half is 3, so i runs from -3 to 3 and maps to slots 0 to 6.
			int half = VISIBLE_ITEMS / 2 + 1;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				// Rows before the first or after the last item are skipped, leaving their slot's
				// old view unused.
				if (index < 0 || index >= viewAdapter.getItemsCount()) {
					continue;
				}
				View view = viewAdapter.getItem(index, itemViews[i + half]);
				itemViews[i + half] = view;
				view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
				view.layout(0, 0, getWidth(), height);
				canvas.save();
				// For example, the row above the current one (i = -1), with top 80, height 40 and
				// an offset of 10, is drawn at y 50.
				canvas.translate(0, top + i * height + scrollingOffset);
				view.draw(canvas);
				canvas.restore();
			}
		}
		// the current row sits between these two lines
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + height, getWidth(), top + height, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an adapter the touch is still consumed, but nothing moves.
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		// When the detector takes a fling on the up event, justify waits until computeScroll sees
		// the fling finish.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving down 15px adds 15 to the offset, which moves the rows down toward
			// earlier items.
			scrollBy((int) (event.getY() - lastTouchY));
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			justify();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// The Scroller reports an absolute position, so only the change since the last frame
			// is applied.
			scrollBy(y - lastScrollerY);
			lastScrollerY = y;
			if (scroller.isFinished()) {
				justify();
			}
			invalidate();
		}
	}

	/**
	 * Moves the rows by delta pixels; each half row passed makes the neighbour the current item.
	 * At the first and last item the rows move at most half a row further.
	 */
	private void scrollBy(int delta) {
		int height = getItemHeight();
		int count = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		int old = currentItem;
		// Example with 40px rows: an offset of 25 passes 20, so it becomes -15 and the item before
		// becomes current; a large delta can pass several rows in one call.
		while (scrollingOffset > height / 2 && currentItem > 0) {
			scrollingOffset -= height;
			currentItem--;
		}
		while (scrollingOffset < -height / 2 && currentItem < count - 1) {
			scrollingOffset += height;
			currentItem++;
		}
		// At the ends the loops stop, so for example item 0 with an offset of 30 is clamped to 20.
		scrollingOffset = Math.max(-height / 2, Math.min(height / 2, scrollingOffset));
		if (currentItem != old) {
			notifyChangingListeners(old, currentItem);
		}
		// a fling that runs into the first or last item stops there
		if (!scroller.isFinished() && (currentItem == 0 || currentItem == count - 1)
				&& Math.abs(scrollingOffset) == height / 2) {
			scroller.forceFinished(true);
			scrollingOffset = 0;
		}
		invalidate();
	}

	/**
	 * Puts the current item back in the middle once the touch or fling is over.
	 */
	private void justify() {
		// Does nothing during a fling; computeScroll calls it again once the fling has finished.
		if (scroller.isFinished()) {
			scrollingOffset = 0;
			invalidate();
		}
	}
}
