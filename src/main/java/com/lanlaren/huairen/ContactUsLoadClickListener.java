/*
 * Starts loading the contact list when its view is clicked, by calling loadContacts on the contact
 * screen.
 */
package com.lanlaren.huairen;

import android.view.View;

class ContactUsLoadClickListener implements View.OnClickListener {

    final ContactUsActivity activity;

    ContactUsLoadClickListener(ContactUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadContacts();
    }

}
