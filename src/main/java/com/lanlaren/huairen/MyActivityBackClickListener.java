/*
 * Closes the personal page activity when its back control is tapped.
 */
package com.lanlaren.huairen;

import android.view.View;

class MyActivityBackClickListener implements View.OnClickListener {

    MyActivityBackClickListener(MyActivity activity) {
        this.activity = activity;
    }

    final MyActivity activity;

    @Override
    public void onClick(View view)
    {
        this.activity.finish();
    }

}
