/*
 * Collapsible side panel built as a horizontal LinearLayout. Its two children are found by the ids
 * given in the bannerArrow and bannerContent attributes and are wired up in onFinishInflate. A
 * gesture on the handle goes through BannerGestureListener: onDown fixes the direction through
 * prepare(), drags set trackX, which dispatchDraw applies as a canvas offset, and a fling stores
 * the velocity and posts slideRunnable. state moves from READY to TRACKING or FLYING, and
 * canToggle refuses to start a slide unless it is READY. onSlideFinished clears the offset and
 * lays the banner out again.
 */
package com.lanlaren.huairen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.lanlaren.huairen.R;

/**
 * 可滑出/收起的横向面板：一个把手(bannerArrow)和一块内容(bannerContent)。
 * 点击把手切换开合；拖动把手时内容跟随，松手后滑向较近的一端；甩动则按速度方向开合。
 * 收起后内容为 GONE，只剩把手。position 为面板所在的边(0 上、1 下、2 左、3 右)，默认右边。
 */
public class Banner extends LinearLayout {

	enum BannerState {
		READY, TRACKING, FLYING, ANIMATING
	}

	/**
	 * Receives the drag offset that BannerTouchListener applies when a drag starts on a closed
	 * banner, so the gesture is measured from the closed position.
	 */
	interface OffsetHandler {
		void offset(int dx, int dy);
	}

	BannerState state = BannerState.READY;
	/**
	 * True when the coming slide closes the banner. prepare() sets it from the content's
	 * visibility at that moment.
	 */
	boolean closing;
	View arrowView;
	View contentView;
	/**
	 * Last laid-out size of the content; a drag is bounded by this width.
	 */
	int contentWidth;
	int contentHeight;
	int position = 3;
	/**
	 * Horizontal fling speed taken from onFling, in pixels per second as GestureDetector reports
	 * it.
	 */
	float velocity;
	float trackX;
	float trackY;
	boolean linearFlying = true;
	int duration = 750;
	Interpolator interpolator;
	Animation.AnimationListener animationListener = new BannerAnimationListener(this);
	Runnable slideRunnable = new BannerSlideRunnable(this);
	boolean autoBringToFront = true;
	GestureDetector gestureDetector;
	OffsetHandler offsetHandler;

	/** Set when a touch has gone down and prepare() already chose the direction. */
	private boolean prepared;
	private final int arrowId;
	private final int contentId;

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Banner);
		// Both ids must name child views, or onFinishInflate throws.
		arrowId = a.getResourceId(R.styleable.Banner_bannerArrow, 0);
		contentId = a.getResourceId(R.styleable.Banner_bannerContent, 0);
		a.recycle();
		setOrientation(HORIZONTAL);
		BannerGestureListener gestureListener = new BannerGestureListener();
		// The same listener object serves as offsetHandler, so offset() writes the very scroll
		// origin that onScroll adds to.
		offsetHandler = gestureListener;
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		arrowView = findViewById(arrowId);
		contentView = findViewById(contentId);
		if (arrowView == null || contentView == null) {
			throw new IllegalStateException("Banner needs bannerArrow and bannerContent child ids");
		}
		arrowView.setOnTouchListener(new BannerTouchListener(this));
		arrowView.setOnClickListener(new BannerClickListener(this));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Sizes are read only while the content is shown, so the stored size is not taken from the
		// collapsed content.
		if (contentView.getVisibility() != GONE) {
			contentWidth = contentView.getWidth();
			contentHeight = contentView.getHeight();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// While dragged or flung, the whole banner is drawn at the tracked offset.
		if (state == BannerState.TRACKING || state == BannerState.FLYING) {
			canvas.translate(trackX, trackY);
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * A slide can start only when none is running. It decides the direction (an open banner
	 * closes) and shows the content so it can slide in.
	 */
	boolean canToggle() {
		if (state != BannerState.READY) {
			return false;
		}
		if (!prepared) {
			prepare();
		}
		// The flag is cleared either way, so a later toggle that comes without a fresh touch calls
		// prepare() itself.
		prepared = false;
		return true;
	}

	/**
	 * Fixes the direction of the coming slide when a touch goes down, as the content must be
	 * visible (and laid out) before a drag can move it.
	 */
	private void prepare() {
		// For example, if the content is VISIBLE, closing becomes true and nothing else changes
		// yet. If it is GONE, it is shown at once so it can be dragged or slid in.
		closing = contentView.getVisibility() == VISIBLE;
		if (!closing) {
			contentView.setVisibility(VISIBLE);
		}
	}

	/**
	 * The slide is over; the content's visibility has its final value, so lay out again.
	 */
	void onSlideFinished() {
		// Zeroing the tracked offset means a later drag starts from the laid-out position.
		trackX = trackY = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Turns drags on the handle into a tracked offset and flings into a slide.
	 */
	private class BannerGestureListener extends GestureDetector.SimpleOnGestureListener
			implements OffsetHandler {
		/**
		 * Running drag offset measured from the touch-down point; offset() can seed it.
		 */
		float scrollX;
		float scrollY;

		@Override
		public void offset(int dx, int dy) {
			scrollX = dx;
			scrollY = dy;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			scrollX = scrollY = 0;
			// Only a resting banner is prepared; a touch during a slide leaves the chosen
			// direction alone.
			if (state == BannerState.READY) {
				prepare();
				prepared = true;
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap is the handle's click, which toggles the banner.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (state != BannerState.READY && state != BannerState.TRACKING) {
				return false;
			}
			prepared = false;
			state = BannerState.TRACKING;
			// distanceX is the previous x minus the current x, so subtracting it adds the finger's
			// movement. For example, a 30px move to the right takes scrollX from 0 to 30.
			scrollX -= distanceX;
			// Clamped to the range 0 to contentWidth, so the drawn offset is never negative and
			// never larger than one content width.
			trackX = Math.max(0, Math.min(contentWidth, scrollX));
			invalidate();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (state != BannerState.READY && state != BannerState.TRACKING) {
				return false;
			}
			prepared = false;
			state = BannerState.FLYING;
			// Only the horizontal speed is kept for the slide that slideRunnable performs.
			velocity = velocityX;
			// Posted rather than run inline, so the slide begins after the current touch event has
			// been handled.
			post(slideRunnable);
			return true;
		}
	}
}
