/*
 * Changes only the measuring: the height spec passed by the parent is replaced, and the width spec
 * is kept.
 */
package com.lanlaren.huairen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 首页菜单网格：放在可滚动的页面里，高度按全部行计算，自身不滚动。
 */
public class WCAppHomeGridView extends GridView {

	public WCAppHomeGridView(Context context) {
		super(context);
	}

	public WCAppHomeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size makes the grid measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Shifting right by 2 keeps the size within the bits MeasureSpec leaves for a size, since
		// the top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
