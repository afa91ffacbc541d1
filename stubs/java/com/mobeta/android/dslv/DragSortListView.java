// Stand-in for the DragSortListView library's com.mobeta.android.dslv.DragSortListView (not to be
// had here), with the app's two additions (RemoveAlertListener, RemoveRequestListener). A ListView
// whose rows are sorted and removed by touch: a long press picks a row up; released over another
// row it is dropped there (DropListener); released where it was picked up, its removal is asked
// for (RemoveAlertListener to confirm first, else RemoveListener). While a row is held near the
// top or bottom edge the list scrolls at the DragScrollProfile's speed.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /** Asked instead of RemoveListener when set, so that the removal can be confirmed first. */
    public interface RemoveAlertListener {
        void onRemoveAlert(int which);
    }

    public interface RemoveRequestListener {
        void onRemoveRequest(int position);
    }

    /** Scroll speed in px/ms, for a depth w (0..1) into the edge region and t ms since the last move. */
    public interface DragScrollProfile {
        float getSpeed(float w, long t);
    }

    /** Part of the height, at the top and at the bottom, where a held row scrolls the list. */
    private static final float DRAG_SCROLL_START = 1f / 3f;

    private DropListener dropListener;
    private RemoveListener removeListener;
    private RemoveAlertListener removeAlertListener;
    private DragScrollProfile dragScrollProfile;

    private int dragFrom = -1;
    private long lastMoveTime;

    public DragSortListView(Context context) {
        super(context);
        init();
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A long press on any row starts the drag here, and no floating copy of the row follows
        // the finger. The real library starts drags through its DragSortController and draws the
        // held row as a floating view.
        super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int row = position - getHeaderViewsCount();
                if (row < 0 || row >= getRowCount()) {
                    return false;
                }
                dragFrom = row;
                lastMoveTime = System.currentTimeMillis();
                return true;
            }
        });
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setRemoveAlertListener(RemoveAlertListener listener) {
        removeAlertListener = listener;
    }

    public void setDragScrollProfile(DragScrollProfile profile) {
        dragScrollProfile = profile;
    }

    /**
     * Takes row which out of the list (out of the ArrayAdapter the rows come from), without asking
     * the RemoveListener again.
     */
    @SuppressWarnings("unchecked")
    public void removeItem(int which) {
        // The real removeItem hands the row to the RemoveListener after its removal animation,
        // rather than editing the adapter. This stub takes the item straight out of an
        // ArrayAdapter, with no animation, and does nothing for any other kind of adapter.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof ArrayAdapter && which >= 0 && which < adapter.getCount()) {
            ArrayAdapter<Object> rows = (ArrayAdapter<Object>) adapter;
            rows.remove(rows.getItem(which));
        }
    }

    private int getRowCount() {
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom < 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollNearEdge(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                int from = dragFrom;
                dragFrom = -1;
                release(from, ev.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                dragFrom = -1;
                break;
            default:
                break;
        }
        return true;
    }

    private void scrollNearEdge(float y) {
        long now = System.currentTimeMillis();
        long t = now - lastMoveTime;
        lastMoveTime = now;
        int height = getHeight();
        if (dragScrollProfile == null || height <= 0) {
            return;
        }
        float region = height * DRAG_SCROLL_START;
        if (y < region) {
            float w = (region - y) / region;
            scrollListBy(-(int) (dragScrollProfile.getSpeed(w, t) * t));
        } else if (y > height - region) {
            float w = (y - (height - region)) / region;
            scrollListBy((int) (dragScrollProfile.getSpeed(w, t) * t));
        }
    }

    private void release(int from, float y) {
        int count = getRowCount();
        int to = pointToPosition(getWidth() / 2, (int) y);
        if (to == INVALID_POSITION) {
            to = y < 0 || getChildCount() == 0 || y < getChildAt(0).getTop() ? 0 : count - 1;
        } else {
            to = Math.max(0, Math.min(count - 1, to - getHeaderViewsCount()));
        }
        if (to != from) {
            if (dropListener != null) {
                dropListener.drop(from, to);
            }
        } else if (removeAlertListener != null) {
            removeAlertListener.onRemoveAlert(from);
        } else if (removeListener != null) {
            removeListener.remove(from);
        }
    }
}
