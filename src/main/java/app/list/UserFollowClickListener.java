/*
 * Handles the follow button in a FollowUserListAdapter row. A user who is not logged in gets a
 * login prompt instead. Otherwise it broadcasts the requested change and the row position, and
 * leaves the change itself to the receiver.
 */
package app.list;

import android.content.Intent;
import android.view.View;

import app.model.User2;
import app.model.UserSession;
import app.util.AppHelper;

class UserFollowClickListener implements View.OnClickListener {

	final FollowUserListAdapter adapter;

	private final User2 user;
	private final int position;

	UserFollowClickListener(FollowUserListAdapter a, User2 u, int p) {
		this.adapter = a;
		this.user = u;
		this.position = p;
	}

	@Override
	public void onClick(View v) {

		if (!UserSession.getInstance().isLoggedIn()) {
			AppHelper.showLoginRequiredDialog(adapter.context);

			return;
		}

		Intent intent = new Intent();
		intent.setAction("kBroadcast_UserFollowButtonInCell");

		// Follow kinds 1 and 2 send 0, and any other kind, such as 0 or 3, sends 1.
		if (user.getFollowKind() == 1 || user.getFollowKind() == 2) {
			intent.putExtra("followOrUnfollow", 0);
		} else {
			intent.putExtra("followOrUnfollow", 1);
		}

		// The position is the one captured when the listener was created.
		intent.putExtra("handlePosition", position);
		adapter.context.sendBroadcast(intent);
	}

}
