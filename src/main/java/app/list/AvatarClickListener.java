/*
 * Opens the home page activity for the user whose avatar was tapped in an event row, starting it
 * from the adapter's context.
 */
package app.list;

import android.content.Intent;
import android.view.View;

import com.lanlaren.huairen.MyHomePageActivity;

import app.model.User2;

class AvatarClickListener implements View.OnClickListener {

	final EventAdapter adapter;
	private final User2 user;

	AvatarClickListener(EventAdapter adapter, User2 user) {
		this.adapter = adapter;
		this.user = user;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, MyHomePageActivity.class);
		// The user's id and username are passed as the "userId" and "username" extras.
		intent.putExtra("userId", user.getId());
		intent.putExtra("username", user.getUsername());
		adapter.context.startActivity(intent);
	}
}
