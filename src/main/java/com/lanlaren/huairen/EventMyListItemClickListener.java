/*
 * Opens the event detail for a tapped row of the user's event list, passing only the event's id
 * under the extra eventId.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.ClubActivity;

class EventMyListItemClickListener implements AdapterView.OnItemClickListener {


	final EventMyListActivity activity;

	EventMyListItemClickListener(EventMyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is not an item; position 2 reads item 1, and out-of-range taps do nothing.
		position = position - 1;
		if (activity.listModel.getItems() != null && position >= 0
				&& position < activity.listModel.getItems().size()) {
			ClubActivity item = (ClubActivity) activity.listModel.getItems().get(position);
			Intent intent = new Intent(activity, EventDetailActivity.class);
			intent.putExtra("eventId",item.getId());
			activity.startActivity(intent);
		}
	}
}
