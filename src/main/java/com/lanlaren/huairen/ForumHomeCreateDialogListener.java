/*
 * List-dialog handler that closes the dialog and opens ForumCreateActivity.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;

class ForumHomeCreateDialogListener implements DialogInterface.OnClickListener {
    final ForumHomeActivity activity;

    ForumHomeCreateDialogListener(ForumHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent create = new Intent();
        create.setClass(activity.getActivity(), ForumCreateActivity.class);
        // which is the index of the tapped dialog item, forwarded as initialCategoryIndex; tapping
        // the second item sends 1. doType is always 1 here.
        create.putExtra("initialCategoryIndex", which);
        create.putExtra("doType", 1);
        activity.getActivity().startActivity(create);
    }
};
