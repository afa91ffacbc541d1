/*
 * Dials a number picked from the shop's phone list, opening the dialer with it filled in rather
 * than placing the call.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class ShopDetailDialPhoneListener implements DialogInterface.OnClickListener {
    final ShopDetailActivity activity;
    private final String[] phones;

    ShopDetailDialPhoneListener(ShopDetailActivity act, String[] ps) {
        activity = act;
        phones = ps;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The bounds check ignores negative button codes and out-of-range picks; with two phones,
        // only which 0 or 1 dials.
        if (which >= 0 && which < phones.length) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phones[which]));
            activity.startActivity(intent);
        }
    }
}
