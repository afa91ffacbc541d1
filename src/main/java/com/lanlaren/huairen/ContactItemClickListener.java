/*
 * Opens the phone dialer for a tapped contact of kind 1, prefilled with a tel: URI built from its
 * phone number; other kinds do nothing.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import app.model.ContactItem;

class ContactItemClickListener implements AdapterView.OnItemClickListener {

    final ContactUsActivity activity;

    ContactItemClickListener(ContactUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are one position ahead of the cached items, so position 1 reads item 0 and
        // out-of-range taps return.
        final int fixedPosition = position - 1;
        if (fixedPosition < 0 || fixedPosition >= activity.contactCache.getItems().size()) {
            return;
        }
        ContactItem item = activity.contactCache.getItems().get(fixedPosition);
        // kind 1 is a phone number: open the dialer
        if (item.getKind() == 1) {
            Intent intent = new Intent();
            // ACTION_DIAL only fills in the dialer and leaves placing the call to the user.
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + item.getPhone()));
            activity.startActivity(intent);
        }
    }

}
