/*
 * Drives a horizontally scrolled gallery: from the scroll offset it works out which item sits at
 * the view's centre. On release it snaps that item to the centre, and while dragging it jumps back
 * or forward by one full set of items near either end. It highlights the new item and clears the
 * old one, remembering the last page between touches.
 */
package com.lanlaren.huairen;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

class GalleryTouchListener implements View.OnTouchListener {
	final ATestActivity activity;
	/**
	 * Zero means nothing has been highlighted yet; pages computed here start at 1 for a
	 * non-negative scroll offset.
	 */
	private int lastPage;
	
	GalleryTouchListener(ATestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int moveX = activity.scrollView.getScrollX();
		
		boolean result = false;
		// Page of the item under the view's centre, counted from 1: itemWidth 100, scrollWidth
		// 300, moveX 420 gives (420 + 150) / 100 + 1 = 6.
		int currentPage = (moveX + activity.scrollWidth / 2) / activity.itemWidth + 1;
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Centres that page: with the numbers above, 100 * 6 - 50 - 150 = 400, the offset that
			// puts item 6's midpoint (550) at the centre.
			activity.scrollView.smoothScrollTo(activity.itemWidth * currentPage - activity.itemWidth / 2 - activity.scrollWidth / 2,
					activity.scrollView.getScrollY());
			result = true;
			// The toast shows the page modulo itemCount, so with 5 items page 6 shows 1 and page 5
			// shows 0.
			Toast.makeText(activity, "" + currentPage % activity.itemCount, Toast.LENGTH_LONG).show();
			break;
		case MotionEvent.ACTION_MOVE:
			// Near the start the view jumps forward by itemCount items, and near the far end it
			// jumps back the same amount. currentPage is adjusted to match, because moveX was read
			// before the jump.
			if (moveX <= activity.itemWidth) {
				activity.scrollView.scrollBy(
						activity.itemWidth * activity.itemCount, 
						0);
				currentPage += activity.itemCount;
			} else if (moveX >= activity.itemWidth * activity.itemCount * 2 - activity.scrollWidth - activity.itemWidth){
				activity.scrollView.scrollBy(
						-activity.itemWidth * activity.itemCount, 
						0);
				currentPage -= activity.itemCount;
			}
			break;
		default:
			break;
		}
		
		// On the first touch there is no previous item to clear, so only the current one is
		// highlighted.
		if (lastPage == 0) {
			activity.highlightItem(currentPage, true);
		} else if (lastPage != currentPage) {
			activity.highlightItem(lastPage, false);
			activity.highlightItem(currentPage, true);
		}
		
		lastPage = currentPage;
		
		return result;
	}
}
