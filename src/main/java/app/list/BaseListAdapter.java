/*
 * Gives favorite-record adapters the inflater and context they use in getView. ArrayAdapter holds
 * the records, so subclasses reach them through getItem and getCount.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

import app.model.DealRecord;

/**
 * Common state for lists of favorite deal records, the DealRecord twin of BaseDealAdapter.
 * Subclasses cast getItem() to the record type they draw.
 */
public class BaseListAdapter extends ArrayAdapter<DealRecord> {
    protected Context context;
    protected LayoutInflater inflater;

    public BaseListAdapter(Activity activity, List<DealRecord> records) {
        // Resource 0 is never inflated, because subclasses draw rows themselves.
        super(activity, 0, records);
        this.inflater = activity.getLayoutInflater();
        this.context = activity;
    }
}
