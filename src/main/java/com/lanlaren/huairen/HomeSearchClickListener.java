/*
 * Positive action of the home search dialog. It reads the typed keyword and, if the keyword is not
 * blank, opens the keyword search screen with it as the keyword extra.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

class HomeSearchClickListener implements DialogInterface.OnClickListener {
    final YellowPageHomeActivity activity;
    private final EditText text;

    HomeSearchClickListener(YellowPageHomeActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimming first means input made only of spaces counts as empty and opens nothing.
        String keyword = text.getText().toString().trim();
        if (keyword != null && keyword.length() > 0) {
            Intent intent = new Intent(activity.getActivity(), YellowPageSearchForKeyActivity.class);
            intent.putExtra("keyword", keyword);
            // Starts the screen through the fragment's own startActivity, while the Intent is
            // built from getActivity.
            activity.startActivity(intent);
        }
    }
}
