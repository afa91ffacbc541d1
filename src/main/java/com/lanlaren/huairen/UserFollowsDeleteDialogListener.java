package com.lanlaren.huairen;

import android.content.DialogInterface;

/**
 * Unfollows the user of the row the dialog was opened for.
 */
class UserFollowsDeleteDialogListener implements DialogInterface.OnClickListener {
	
	private final int userId;
	
	final UserFollowsActivity.UserFollowsAdapter adapter;

	UserFollowsDeleteDialogListener(
			final UserFollowsActivity.UserFollowsAdapter userFollowsAdapter,
			final int userId) {
		super();
		this.adapter = userFollowsAdapter;
		this.userId = userId;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// The user id is the one captured when the dialog was built; the pressed button is not
		// checked.
		adapter.activity.unfollowUser(userId);
	}
	
}
