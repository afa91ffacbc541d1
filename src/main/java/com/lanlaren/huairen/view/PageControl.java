/*
 * Draws one dot per page itself in onDraw and leaves tap handling to PageControlTouchListener,
 * which uses currentPage, pageCount and pageChangeListener. setPageCount and setCurrentPage keep
 * currentPage between 0 and pageCount - 1, and both redraw.
 */
package com.lanlaren.huairen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * 分页指示控件：每页一个圆点，当前页的圆点高亮。点击控件前半部分/后半部分时
 * (由 PageControlTouchListener 判断)请求上一页/下一页。
 */
public class PageControl extends LinearLayout {

	/**
	 * Asked for the neighbouring page when the control is tapped.
	 */
	public interface OnPageControlListener {
		void onPreviousPage();

		void onNextPage();
	}

	int currentPage = 0;
	int pageCount = 0;
	OnPageControlListener pageChangeListener;

	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dotRadius;
	private final float dotSpacing;

	public PageControl(Context context) {
		this(context, null);
	}

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewGroups skip onDraw by default, so this call is needed for the dots to appear.
		setWillNotDraw(false);
		activePaint.setColor(0xFFFFFFFF);
		inactivePaint.setColor(0x80FFFFFF);
		dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		dotSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());
		// without children a wrap_content control still has room for its dots
		setMinimumHeight((int) (dotRadius * 4));
		setOnTouchListener(new PageControlTouchListener(this));
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		// If a smaller count leaves the current page out of range, it resets to the first page.
		if (currentPage >= pageCount) {
			currentPage = 0;
		}
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		// Out-of-range pages are ignored rather than clamped.
		if (currentPage >= 0 && currentPage < pageCount) {
			this.currentPage = currentPage;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Dots are centred along the control's orientation (0 = horizontal).
		float step = dotRadius * 2 + dotSpacing;
		float length = pageCount * step - dotSpacing;
		boolean horizontal = getOrientation() == HORIZONTAL;
		float start = ((horizontal ? getWidth() : getHeight()) - length) / 2 + dotRadius;
		for (int i = 0; i < pageCount; i++) {
			float along = start + i * step;
			float cx = horizontal ? along : getWidth() / 2f;
			float cy = horizontal ? getHeight() / 2f : along;
			canvas.drawCircle(cx, cy, dotRadius, i == currentPage ? activePaint : inactivePaint);
		}
	}
}
