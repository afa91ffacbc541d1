/*
 * A RelativeLayout holding a sliding above pane and a pane behind it; it exposes show, content,
 * scroll-scale and offset operations that delegate to those two panes. The activities call
 * setViews right after inflating it, which replaces both references and links the above pane to
 * the behind one. Every other method uses those references. Item 0 of the above pane means the
 * content is shown, and item 1 means the menu is shown.
 */
package com.lanlaren.huairen.view.sidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanlaren.huairen.R;
import com.lanlaren.huairen.view.sidemenu.utils.ViewAbove;
import com.lanlaren.huairen.view.sidemenu.utils.ViewBehind;

public class Sidemenu extends RelativeLayout {
	private ViewAbove aboveView;
	private ViewBehind behindView;

	public Sidemenu(Context context) {
		this(context, null);
	}

	public Sidemenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Sidemenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		aboveView = (ViewAbove) findViewById(R.id.sidemenuabove);
		behindView = (ViewBehind) findViewById(R.id.sidemenubehind);
	}

	public void showContent() { // 伸展
		aboveView.setCurrentItem(0);
	}

	public void setAboveContent(View v, ViewGroup.LayoutParams params) {
		aboveView.setContent(v, params);
		aboveView.invalidate();
		aboveView.refreshContent();
	}

	public void setViews(ViewAbove above, ViewBehind behind) {
		this.aboveView = above;
		this.behindView = behind;
		aboveView.setViewBehind(behindView);
	}

	public void showMenu() { // 收缩
		aboveView.setCurrentItem(1);
	}

	public boolean isContentShown() {
		return aboveView.getCurrentItem() == 0;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setBehindContent(View v) {
		behindView.setContent(v);
		behindView.invalidate();
		behindView.refreshContent();
	}

	public void setBehindOffset(int i) {
		LayoutParams params = (LayoutParams) behindView.getLayoutParams();
		// Only the right margin of the behind pane changes; nothing here requests a new layout.
		params.setMargins(0, 0, i, 0);
	}

	public void setScrollScale(float scrollScale) {
		behindView.setScrollScale(scrollScale);

	}

	public void setStatic(boolean b) {
		// Static mode locks the above pane on item 1 with paging off and puts the behind pane on
		// item 0; passing false changes nothing.
		if (b) {
			aboveView.setPagingEnabled(false);
			aboveView.setCurrentItem(1);
			behindView.setCurrentItem(0);
		}

	}
}
