/*
 * Delegates every row to a DealJobAdapter built over a view of this adapter's own records.
 * Positions and counts therefore always come from the favorites list.
 */
package app.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.model.Deal;
import app.model.DealRecord;
import app.model.GoodsDeal;

import java.util.AbstractList;
import java.util.List;

/**
 * The favorite jobs: each DealRecord is a GoodsDeal wrapping the JobInfo that DealJobAdapter draws,
 * so the rows are DealJobAdapter's, over a view of the records that unwraps them.
 */
public class JobFavoriteAdapter extends BaseListAdapter {

	private final DealJobAdapter rows;

	public JobFavoriteAdapter(Activity context, List<DealRecord> records) {
		super(context, records);
		// The AbstractList reads this adapter's records on each get and size call rather than
		// holding its own elements. false is passed as the enabled flag.
		rows = new DealJobAdapter(context, new AbstractList<Deal>() {
			@Override
			public Deal get(int position) {
				// Every list element must be a GoodsDeal, or the cast throws ClassCastException.
				return ((GoodsDeal) JobFavoriteAdapter.this.getItem(position)).getItem();
			}

			@Override
			public int size() {
				return JobFavoriteAdapter.this.getCount();
			}
		}, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only row drawing is delegated. getItem and getCount still answer from this adapter's
		// DealRecord list.
		return rows.getView(position, convertView, parent);
	}
}
