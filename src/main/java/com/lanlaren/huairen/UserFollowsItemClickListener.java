/*
 * Opens a user's home page from a tapped row of the follows list. Each row's UserRecord wraps a
 * User2, whose id and username are passed to MyHomePageActivity as extras.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.User2;
import app.model.UserRecord;

class UserFollowsItemClickListener implements AdapterView.OnItemClickListener {
	
	final UserFollowsActivity activity;

	UserFollowsItemClickListener(
			final UserFollowsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int actualPosition,
			long itemId) {
		// The data index is one less than the list position. Anything outside the items list,
		// including position 0, is ignored.
		final int position = actualPosition - 1;
		if (activity.followList.getItems() == null) {
			return;
		}
		if (position >= 0 && position < activity.followList.getItems().size()) {
			UserRecord userFollow = (UserRecord) activity.followList.getItems().get(position);
			User2 user = userFollow.getUser();
			
			Intent intent = new Intent(activity, MyHomePageActivity.class);
            intent.putExtra("userId", user.getId());
            intent.putExtra("username", user.getUsername());
			activity.startActivity(intent);
		}
	}
	
}
