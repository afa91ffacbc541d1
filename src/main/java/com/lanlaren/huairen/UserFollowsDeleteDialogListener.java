package com.lanlaren.huairen;

import android.content.DialogInterface;

/**
 * Unfollows the row the dialog was opened for.
 */
class UserFollowsDeleteDialogListener implements DialogInterface.OnClickListener {
	
	private final int position;
	
	final UserFollowsActivity.UserFollowsAdapter adapter;

	UserFollowsDeleteDialogListener(
			final UserFollowsActivity.UserFollowsAdapter userFollowsAdapter,
			final int position) {
		super();
		this.adapter = userFollowsAdapter;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// The position is the one captured when the dialog was built; the pressed button is not
		// checked.
		adapter.activity.unfollowUser(position);
	}
	
}
