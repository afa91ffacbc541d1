/*
 * Bottom sheet built as a support Fragment. Builder packs the titles and the touch-outside flag
 * into the arguments, instantiates the fragment and adds it on the back stack. When the fragment's
 * view is created, it builds its own view tree and adds it directly onto the window's decor view,
 * then animates the dim background in and the button panel up. Clicks go through onClick, which
 * pops the back stack; the resulting onDestroyView animates everything out, removes the view after
 * ALPHA_DURATION and reports onDismiss. View ids carry the meaning: BG_VIEW_ID is the background,
 * CANCEL_BUTTON_ID is cancel, and CANCEL_BUTTON_ID + 1 + i is other button i.
 */
package com.lanlaren.huairen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanlaren.huairen.R;

/**
 * iOS 风格的底部动作表。由 createBuilder 构造，显示在当前 FragmentActivity 的窗口之上：
 * 半透明背景、若干“其他”按钮和一个取消按钮。外观取自 Activity 主题中的 ActionSheet 属性
 * (setTheme(R.style.ActionSheetStyleIOS7))。返回键或点击背景(可设置)会取消。
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	/**
	 * Told which "other" button was pressed (index from 0, in setOtherButtonTitles order) and,
	 * once the sheet is gone, whether it was cancelled.
	 */
	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	/**
	 * Other buttons take ids above this value (101, 102, and so on), so onClick recovers a
	 * button's index by subtracting CANCEL_BUTTON_ID + 1.
	 */
	private static final int CANCEL_BUTTON_ID = 100;
	/**
	 * Id of the dim background view; onClick treats a click on it as a touch outside the panel.
	 */
	private static final int BG_VIEW_ID = 10;
	/**
	 * Milliseconds the panel takes to slide in or out.
	 */
	private static final int TRANSLATE_DURATION = 200;
	/**
	 * Milliseconds for the background fade. It is also the delay before the view is taken off the
	 * window, so the fade can finish first.
	 */
	private static final int ALPHA_DURATION = 300;

	/**
	 * Starts true so the first show() goes ahead. show() and dismiss() each flip it, so each of
	 * them acts at most once per showing.
	 */
	private boolean dismissed = true;
	/**
	 * Stays true unless an other button is clicked. The back key, the cancel button and background
	 * taps therefore all report isCancel as true to onDismiss.
	 */
	private boolean isCancel = true;
	private ActionSheetListener listener;
	private View sheetView;
	private LinearLayout panel;
	private ViewGroup group;
	private View background;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	public void show(FragmentManager manager, String tag) {
		// A second show() while the sheet is up does nothing.
		if (!dismissed) {
			return;
		}
		dismissed = false;
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// On the back stack, so the back key takes the sheet away.
		ft.addToBackStack(null);
		ft.commit();
	}

	public void dismiss() {
		if (dismissed) {
			return;
		}
		dismissed = true;
		// Popping the back stack removes this fragment, which runs onDestroyView and with it the
		// exit animation and the onDismiss callback.
		getFragmentManager().popBackStack();
	}

	public void setListener(ActionSheetListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// createView also assigns the background and panel fields, so it must run before the
		// animations below are started.
		sheetView = createView();
		// The sheet is laid over the whole window rather than into a container of the screen.
		group = (ViewGroup) getActivity().getWindow().getDecorView();
		group.addView(sheetView);
		background.startAnimation(createAlphaInAnimation());
		panel.startAnimation(createTranslationInAnimation());
		// Fragment's default onCreateView returns no view, so the fragment has no view in a
		// container; the sheet appears only through the decor view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Both exit animations use fillAfter, so the panel stays off-screen and the background
		// stays transparent until the view is removed.
		panel.startAnimation(createTranslationOutAnimation());
		background.startAnimation(createAlphaOutAnimation());
		final View view = sheetView;
		// Removal waits ALPHA_DURATION (300 ms), which covers both the 200 ms slide and the 300 ms
		// fade.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				group.removeView(view);
			}
		}, ALPHA_DURATION);
		// onDismiss is called right away, before the exit animation has ended.
		if (listener != null) {
			listener.onDismiss(this, isCancel);
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// When cancelable_ontouchoutside is false, background taps are swallowed and the sheet
		// stays open.
		if (v.getId() == BG_VIEW_ID && !getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
			return;
		}
		dismiss();
		// isCancel is set after dismiss() but is still seen by onDestroyView, because popBackStack
		// only enqueues the pop and the view is torn down later.
		if (v.getId() != CANCEL_BUTTON_ID && v.getId() != BG_VIEW_ID) {
			isCancel = false;
			if (listener != null) {
				// For example, the second other button has id 102, so the listener receives 102 -
				// 100 - 1 = 1.
				listener.onOtherButtonClick(this, v.getId() - CANCEL_BUTTON_ID - 1);
			}
		}
	}

	private View createView() {
		Context context = getActivity();
		// Each attribute falls back to a default when the theme does not set it: 10dp padding, 1px
		// spacing between other buttons, 10dp above the cancel button, 16dp text, and the colour
		// rgb(0x1e, 0x82, 0xff) for both kinds of button text.
		TypedArray a = context.getTheme().obtainStyledAttributes(R.styleable.ActionSheet);
		Drawable sheetBackground = a.getDrawable(R.styleable.ActionSheet_actionSheetBackground);
		int padding = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPadding, dp(10));
		int spacing = a.getDimensionPixelSize(R.styleable.ActionSheet_otherButtonSpacing, 1);
		int cancelMarginTop = a.getDimensionPixelSize(R.styleable.ActionSheet_cancelButtonMarginTop, dp(10));
		// textSize is a pixel value, which is why createButton applies it with COMPLEX_UNIT_PX
		// rather than as sp.
		float textSize = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetTextSize, dp(16));
		int otherTextColor = a.getColor(R.styleable.ActionSheet_otherButtonTextColor, Color.rgb(0x1e, 0x82, 0xff));
		int cancelTextColor = a.getColor(R.styleable.ActionSheet_cancelButtonTextColor, Color.rgb(0x1e, 0x82, 0xff));

		FrameLayout root = new FrameLayout(context);
		root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		background = new View(context);
		background.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// An alpha of 136 out of 255 makes a partly see-through black layer over the screen.
		background.setBackgroundColor(Color.argb(136, 0, 0, 0));
		background.setId(BG_VIEW_ID);
		background.setOnClickListener(this);

		panel = new LinearLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Bottom gravity pins the wrap_content panel to the foot of the full-screen frame.
		params.gravity = Gravity.BOTTOM;
		panel.setLayoutParams(params);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(padding, padding, padding, padding);
		if (sheetBackground != null) {
			panel.setBackgroundDrawable(sheetBackground);
		}

		String[] titles = getArguments().getStringArray(ARG_OTHER_BUTTON_TITLES);
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				Button button = createButton(context, titles[i], otherTextColor, textSize,
						a.getDrawable(R.styleable.ActionSheet_otherButtonBackground));
				button.setId(CANCEL_BUTTON_ID + i + 1);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Only buttons after the first get the spacing, so the first button sits directly
				// under the panel padding.
				if (i > 0) {
					lp.topMargin = spacing;
				}
				panel.addView(button, lp);
			}
		}
		// The cancel button is always added, even when no title is set or there are no other
		// buttons.
		Button cancel = createButton(context, getArguments().getString(ARG_CANCEL_BUTTON_TITLE),
				cancelTextColor, textSize, a.getDrawable(R.styleable.ActionSheet_cancelButtonBackground));
		cancel.setId(CANCEL_BUTTON_ID);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = cancelMarginTop;
		panel.addView(cancel, lp);
		// All reads from the TypedArray are finished before this point; it must not be used after
		// it is recycled.
		a.recycle();

		// Order matters: the panel is added after the background, so it is drawn on top and
		// receives touches first.
		root.addView(background);
		root.addView(panel);
		return root;
	}

	private Button createButton(Context context, String title, int textColor, float textSize,
			Drawable buttonBackground) {
		Button button = new Button(context);
		button.setText(title);
		button.setTextColor(textColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Without a themed drawable, a button falls back to a plain white background.
		button.setBackgroundDrawable(buttonBackground != null ? buttonBackground
				: new ColorDrawable(Color.WHITE));
		button.setOnClickListener(this);
		return button;
	}

	/**
	 * Converts dp to pixels for the current screen and truncates the result; for example, 10dp at
	 * density 2.0 gives 20.
	 */
	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private Animation createTranslationInAnimation() {
		// Starts one full panel height below its place (a Y value of 1 relative to itself) and
		// ends at its resting position.
		TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		an.setDuration(TRANSLATE_DURATION);
		return an;
	}

	private Animation createAlphaInAnimation() {
		AlphaAnimation an = new AlphaAnimation(0, 1);
		an.setDuration(ALPHA_DURATION);
		return an;
	}

	private Animation createTranslationOutAnimation() {
		// The reverse of the entrance: it slides down by the panel's own height and, with
		// fillAfter, stays there.
		TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		an.setDuration(TRANSLATE_DURATION);
		an.setFillAfter(true);
		return an;
	}

	private Animation createAlphaOutAnimation() {
		AlphaAnimation an = new AlphaAnimation(1, 0);
		an.setDuration(ALPHA_DURATION);
		an.setFillAfter(true);
		return an;
	}

	/**
	 * Collects the sheet's titles and listener, then shows it with show().
	 */
	public static class Builder {
		private Context context;
		private FragmentManager fragmentManager;
		private String cancelButtonTitle;
		private String[] otherButtonTitles;
		/**
		 * Every sheet uses this fragment tag; no setter changes it.
		 */
		private String tag = "actionSheet";
		private boolean cancelableOnTouchOutside;
		private ActionSheetListener listener;

		public Builder(Context context, FragmentManager fragmentManager) {
			this.context = context;
			this.fragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			cancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			otherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * The titles and the flag go into the arguments so that createView and onClick can read
		 * them. The listener is set directly on the fragment and is not part of the bundle.
		 */
		public ActionSheet show() {
			Bundle bundle = new Bundle();
			bundle.putString(ARG_CANCEL_BUTTON_TITLE, cancelButtonTitle);
			bundle.putStringArray(ARG_OTHER_BUTTON_TITLES, otherButtonTitles);
			bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, cancelableOnTouchOutside);
			// Fragment.instantiate creates the fragment by class name and attaches the bundle as
			// its arguments.
			ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(context,
					ActionSheet.class.getName(), bundle);
			actionSheet.setListener(listener);
			actionSheet.show(fragmentManager, tag);
			return actionSheet;
		}
	}
}
