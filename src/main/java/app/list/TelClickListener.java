/*
 * Created per row by FavoriteYellowPageAdapter with the YellowPage that row shows. On click it
 * sends a dial intent through the adapter's Activity context.
 */
package app.list;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.model.YellowPage;

/**
 * Taps on a favorite yellow-page row's phone area open the dialer with the entry's number.
 */
class TelClickListener implements View.OnClickListener {

	private final YellowPage yellowPage;

	/**
	 * Kept only for its context field, which is used to start the dialer.
	 */
	final FavoriteYellowPageAdapter adapter;

	TelClickListener(FavoriteYellowPageAdapter adapter, YellowPage yellowPage) {
		this.adapter = adapter;
		this.yellowPage = yellowPage;
	}

	@Override
	public void onClick(View view) {
		// ACTION_DIAL only fills in the number; the user still places the call.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		// The phone string is appended as is, so a null phone yields the text tel:null.
		intent.setData(Uri.parse("tel:" + yellowPage.getPhone()));
		adapter.context.startActivity(intent);
	}

}
