/*
 * Handles a tap on a yellow-page row's phone area by building a dial intent from the entry's phone
 * and starting it through the adapter's context, so the listener keeps both the adapter and the
 * entry for its whole life.
 */
package app.list;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.model.YellowPage;

/**
 * Taps on a yellow-page row's phone area open the dialer with the entry's number.
 */
class YellowPageTelClickListener implements View.OnClickListener {

	private final YellowPage yellowPage;

	final YellowPageAdapter adapter;

	YellowPageTelClickListener(YellowPageAdapter adapter, YellowPage yellowPage) {
		this.adapter = adapter;
		this.yellowPage = yellowPage;
	}

	@Override
	public void onClick(View view) {
		// ACTION_DIAL only fills in the number; the user still places the call.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + yellowPage.getPhone()));
		adapter.context.startActivity(intent);
	}

}
