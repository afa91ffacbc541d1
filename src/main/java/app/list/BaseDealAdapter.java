/*
 * Holds the inflater, context and enabled flag that deal-list adapters such as UsedGoodsAdapter
 * read in getView. ArrayAdapter keeps the list itself, so getItem and getCount work on the
 * caller's list.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

import app.model.Deal;

/**
 * Common state for the deal lists (used goods, house, jobs, carpool). The Activity supplies the
 * inflater and also serves as the context for colour lookups, and enabled is kept for subclasses.
 */
public class BaseDealAdapter extends ArrayAdapter<Deal> {
    protected Context context;
    protected LayoutInflater inflater;
    protected boolean enabled = false;

    public BaseDealAdapter(Activity activity, List<Deal> posts, boolean enabled) {
        // Resource 0 is passed because subclasses override getView and inflate their own row
        // layouts.
        super(activity, 0, posts);
        this.inflater = activity.getLayoutInflater();
        this.context = activity;
        this.enabled = enabled;
    }
}
