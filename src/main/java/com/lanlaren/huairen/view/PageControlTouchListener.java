/*
 * Turns a release on a PageControl into page callbacks: when a listener is set, an ACTION_UP in
 * the first half along the axis (x when getOrientation() is 0, else y) asks for the previous page
 * unless on the first, and the second half asks for the next unless on the last.
 */
package com.lanlaren.huairen.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * 分页控件主体事件监听器
 */
class PageControlTouchListener implements View.OnTouchListener{
	
	final PageControl control;
	
	PageControlTouchListener(PageControl control){
		this.control = control;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (control.pageChangeListener != null) {
			int eid = e.getAction();
			switch (eid) {
			case MotionEvent.ACTION_UP:
				if (control.getOrientation() == 0) {
					// E.g. width 300: x 100 gives previous, x 200 gives next.
					if (e.getX() < control.getWidth() / 2) {
						if (control.currentPage > 0) {
							control.pageChangeListener.onPreviousPage();
						}
					} else {
						if (control.currentPage < control.pageCount - 1) {
							control.pageChangeListener.onNextPage();
						}
					}
				} else {
					if (e.getY() < control.getHeight() / 2) {
						if (control.currentPage > 0) {
							control.pageChangeListener.onPreviousPage();
						}
					} else {
						if (control.currentPage < control.pageCount - 1) {
							control.pageChangeListener.onNextPage();
						}
					}
				}
				return false;
			}
		}
		return true;
	}

}
