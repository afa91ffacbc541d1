/*
 * Closes the contact screen when the back control is clicked, by finishing its activity.
 */
package com.lanlaren.huairen;

import android.view.View;

class ContactUsBackListener implements View.OnClickListener {

    final ContactUsActivity activity;

    ContactUsBackListener(ContactUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
