/*
 * Starts DealCreateActivity once a create type is picked from a list dialog. It passes the
 * fragment's kind as dealKind and the chosen item index as curCreateType.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;

class DealHomeCreateTypeListener implements DialogInterface.OnClickListener {

    final DealHomeActivity activity;

    DealHomeCreateTypeListener(DealHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is closed before the new screen is started.
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setClass(activity.getActivity(), DealCreateActivity.class);
        intent.putExtra("dealKind", activity.kind);
        intent.putExtra("curCreateType", which);
        activity.getActivity().startActivity(intent);
    }
}
