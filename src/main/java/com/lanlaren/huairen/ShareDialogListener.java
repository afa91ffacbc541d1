/*
 * Dialog button handler used by the create screen's response handler. It opens the detail screen
 * for the given item, then finishes the create activity it reaches through that handler.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;

import app.model.YellowPage;

class ShareDialogListener implements DialogInterface.OnClickListener {
    final YellowPageCreateActivity.CreateResponseHandler owner;
    private final YellowPage item;

    ShareDialogListener(YellowPageCreateActivity.CreateResponseHandler owner, YellowPage item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(owner.activity, YellowPageDetailActivity.class);
        intent.putExtra("yellowPageItem", item);
        intent.putExtra("fromFavorite", false);
        intent.putExtra("fromMyPublish", false);
        owner.activity.startActivity(intent);
        // finish runs after startActivity, so the create form is removed and Back from the detail
        // screen does not return to it.
        owner.activity.finish();
    }
}
