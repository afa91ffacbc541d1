/*
 * Dialog confirm handler that reads a new tag from the EditText and submits it through
 * MyPersonTagActivity.submitTag.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.widget.EditText;

class PersonTagInputConfirmListener implements DialogInterface.OnClickListener {
    final MyPersonTagActivity activity;
    private final EditText editText;

    PersonTagInputConfirmListener(MyPersonTagActivity act, EditText et) {
        activity = act;
        editText = et;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Text is trimmed first; empty input is silently ignored and more than ten characters only
        // shows a toast, so a ten-character tag is submitted but an eleven-character one is not.
        String text = editText.getText().toString().trim();
        if (text.length() > 0) {
            if (text.length() > 10) {
                WCApplication.showToast("10字以内");
            } else {
                activity.submitTag(text);
            }
        }
    }
}
