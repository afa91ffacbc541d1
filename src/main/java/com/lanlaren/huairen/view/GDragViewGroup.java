/*
 * Lays children out as square cells in three columns with an 8dp gap and handles all touch input
 * in onTouchEvent. A down event records the point. A move past the touch slop either scrolls by
 * changing scrollOffset or, while a cell is picked up, moves that cell with the finger; an up
 * event drops it. Clicks and long clicks come through the view's own listeners, which use the down
 * point to find the cell. scrollOffset, scrollVelocity, touching and the Handler are shared with
 * GDragScrollRunnable, which is posted 25 ms after attach and removed on detach.
 */
package com.lanlaren.huairen.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * 可拖动排序的图片网格：子视图按 3 列排成方格，内容超出高度时可上下滚动(带惯性)。
 * 点击某格通知 OnItemClickListener；编辑模式下长按某格可拖动它，松手处即新位置，
 * 随后通知 ItemMoveListener。拖到上下边缘时由 GDragScrollRunnable 自动滚动。
 */
public class GDragViewGroup extends ViewGroup {

	/**
	 * Told when a dragged child is dropped at another index.
	 */
	public interface ItemMoveListener {
		void onItemMoved(int from, int to);
	}

	private static final int COLUMNS = 3;

	/**
	 * -1 when no cell is picked up; otherwise the index of the child that is laid out under the
	 * finger.
	 */
	int dragIndex = -1;
	int dragY;
	/** Height of one row of cells. */
	int itemHeight;
	/**
	 * Pixels scrolled down; updateScroll keeps it between 0 and getMaxScroll().
	 */
	int scrollOffset = 0;
	/**
	 * Size of the last scroll step in pixels, positive when the finger moves up; reset to 0 on
	 * each down event.
	 */
	float scrollVelocity = 0;
	boolean touching = false;
	Handler scrollHandler = new Handler();

	private final Runnable scrollTask = new GDragScrollRunnable(this);
	private final int gap;
	private final int touchSlop;
	private int cellSize;
	private int dragX;
	private int downX;
	private int downY;
	private int lastY;
	/**
	 * Becomes true once the finger passes the touch slop, and then blocks both click and long
	 * press for that touch.
	 */
	private boolean moved;
	private boolean editMode = false;
	private ItemMoveListener itemMoveListener;
	private AdapterView.OnItemClickListener onItemClickListener;

	public GDragViewGroup(Context context) {
		this(context, null);
	}

	public GDragViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8dp in pixels; for example, 16 at density 2.0.
		gap = (int) (8 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Must be enabled for getChildDrawingOrder to be consulted.
		setChildrenDrawingOrderEnabled(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click fires when super.onTouchEvent handles the up event, but the cell is
				// looked up from the down point, not the up point.
				int index = indexAt(downX, downY);
				if (!moved && index != -1 && onItemClickListener != null) {
					// There is no AdapterView here, so the parent argument is null and both
					// position and id are the child index.
					onItemClickListener.onItemClick(null, getChildAt(index), index, index);
				}
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only in edit mode does a long press pick a cell up.
				int index = indexAt(downX, downY);
				if (!editMode || moved || index == -1) {
					return false;
				}
				dragIndex = index;
				dragX = downX;
				dragY = downY;
				// Relayout moves the picked-up cell under the finger at once.
				requestLayout();
				return true;
			}
		});
	}

	public void setOnRearrangeListener(ItemMoveListener listener) {
		this.itemMoveListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scrollHandler.removeCallbacks(scrollTask);
		// Removing first means a repeated attach does not queue the task twice.
		scrollHandler.postDelayed(scrollTask, 25);
	}

	@Override
	protected void onDetachedFromWindow() {
		scrollHandler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// For example, a width of 1080 with a gap of 16 gives (1080 - 64) / 3 = 338 per cell and a
		// row height of 354.
		cellSize = Math.max(0, (width - gap * (COLUMNS + 1)) / COLUMNS);
		itemHeight = cellSize + gap;
		int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellSpec, cellSpec);
		}
		// resolveSize uses the full content height unless the parent's spec limits it, in which
		// case scrolling covers the rest.
		setMeasuredDimension(width, resolveSize(contentHeight(), heightMeasureSpec));
	}

	private int contentHeight() {
		// Rounds up; for example, 7 children make 3 rows, for a height of 3 * itemHeight + gap.
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		return rows * itemHeight + gap;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (i == dragIndex) {
				// the picked-up cell follows the finger
				child.layout(dragX - cellSize / 2, dragY - cellSize / 2,
						dragX + cellSize / 2, dragY + cellSize / 2);
			} else {
				int x = gap + (i % COLUMNS) * (cellSize + gap);
				// Rows shift up by scrollOffset; cells scrolled out of view are still laid out,
				// just off-screen.
				int y = gap + (i / COLUMNS) * itemHeight - scrollOffset;
				child.layout(x, y, x + cellSize, y + cellSize);
			}
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The dragged cell is drawn last, above the others.
		if (dragIndex == -1 || dragIndex >= childCount) {
			return i;
		}
		// Example with 5 children and dragIndex 1: i = 0, 1, 2, 3, 4 draws children 0, 2, 3, 4, 1.
		if (i == childCount - 1) {
			return dragIndex;
		}
		return i >= dragIndex ? i + 1 : i;
	}

	int getMaxScroll() {
		// Zero when all the content fits in the view.
		return Math.max(0, contentHeight() - getHeight());
	}

	void updateScroll() {
		scrollOffset = Math.max(0, Math.min(getMaxScroll(), scrollOffset));
	}

	/**
	 * The index of the cell under (x, y) in view coordinates, or -1 for a gap or empty place.
	 */
	private int indexAt(int x, int y) {
		if (cellSize <= 0) {
			return -1;
		}
		// For example, with a gap of 16 and a cell of 338, x = 400 gives (400 - 16) / 354 = column
		// 1.
		int col = (x - gap) / (cellSize + gap);
		int row = (y + scrollOffset - gap) / itemHeight;
		// Checked separately because Java integer division truncates toward zero, so an x just
		// below the gap would still give column 0.
		if (x < gap || col >= COLUMNS || y + scrollOffset < gap) {
			return -1;
		}
		int index = row * COLUMNS + col;
		// Places past the last child, such as the empty end of the final row, give -1.
		return index < getChildCount() ? index : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			moved = false;
			scrollVelocity = 0;
			downX = x;
			downY = y;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(y - downY) > touchSlop || Math.abs(x - downX) > touchSlop) {
				moved = true;
			}
			if (dragIndex != -1) {
				dragX = x;
				dragY = y;
			} else if (moved) {
				// Once the finger has moved, the pending long press is cancelled so it cannot pick
				// up a cell in the middle of a scroll.
				cancelLongPress();
				scrollVelocity = lastY - y;
				// Moving the finger up by 20px scrolls the content 20px further down.
				scrollOffset += lastY - y;
				updateScroll();
			}
			lastY = y;
			// Called directly so the cells move within this move event.
			onLayout(true, getLeft(), getTop(), getRight(), getBottom());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragIndex != -1) {
				// A cancel also drops the cell, at the point where the cancel happened.
				drop(x, y);
			}
			touching = false;
			break;
		}
		// super runs the click and long-click detection; returning true keeps this view receiving
		// the rest of the gesture.
		super.onTouchEvent(event);
		return true;
	}

	/**
	 * Puts the dragged cell at the index under the finger, or back where it was.
	 */
	private void drop(int x, int y) {
		int from = dragIndex;
		int to = indexAt(x, y);
		// Cleared before the views move, so the next layout places every child back in the grid.
		dragIndex = -1;
		if (to != -1 && to != from) {
			View child = getChildAt(from);
			// Removing and then inserting at the target index shifts the cells in between; for
			// example, moving from 1 to 4 shifts the old cells 2 to 4 down one index.
			removeViewAt(from);
			addView(child, to);
			if (itemMoveListener != null) {
				itemMoveListener.onItemMoved(from, to);
			}
		}
		requestLayout();
	}
}
