/*
 * Opens the home page of the host whose name was tapped in an event row, passing "userId" and
 * "username" extras and starting from the adapter's context.
 */
package app.list;

import android.content.Intent;
import android.view.View;

import com.lanlaren.huairen.MyHomePageActivity;

import app.model.User2;

class NameClickListener implements View.OnClickListener {

	final EventAdapter adapter;
	private final User2 user;

	NameClickListener(EventAdapter adapter, User2 user) {
		this.adapter = adapter;
		this.user = user;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, MyHomePageActivity.class);
		intent.putExtra("userId", user.getId());
		intent.putExtra("username", user.getUsername());
		adapter.context.startActivity(intent);
	}
}
