package com.lanlaren.huairen;

import android.content.DialogInterface;

/**
 * Dialog button that confirms removing the deal from the favourites.
 */
class DealDetailRetryListener implements DialogInterface.OnClickListener {

    final DealDetailActivity activity;

    DealDetailRetryListener(DealDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.toggleFavorite();
    }
}
