/*
 * Scrolls the horizontal strip once before a draw, so the item whose right edge lies at
 * index*itemWidth is centred in the viewport and highlighted.
 */
package com.lanlaren.huairen;

import android.view.ViewTreeObserver;

class ScrollPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final ATestActivity activity;

    private final ViewTreeObserver observer;

    ScrollPreDrawListener(ATestActivity activity, ViewTreeObserver observer) {
        this.activity = activity;
        this.observer = observer;
    }

    @Override
    public boolean onPreDraw() {
        // The listener is removed first so the scroll runs only once; returning false cancels this
        // draw pass.
        observer.removeOnPreDrawListener(this);
        final int index;
        // For example, with itemWidth 100, scrollWidth 400 and visibleItems 3, the value is
        // 300-50-200 = 50 ≤ 100, so index jumps ahead by itemCount. With visibleItems 5 it is 250,
        // and index stays 5.
        if(activity.visibleItems * activity.itemWidth
                - activity.itemWidth / 2 - activity.scrollWidth / 2
                <= activity.itemWidth) {
            index = activity.visibleItems + activity.itemCount;
        } else {
            index = activity.visibleItems;
        }
        activity.scrollView.scrollTo(
                index * activity.itemWidth
                        - activity.itemWidth / 2 - activity.scrollWidth / 2, activity.scrollView.getScrollY());
        activity.highlightItem(index, true);
        return false;
    }

}
