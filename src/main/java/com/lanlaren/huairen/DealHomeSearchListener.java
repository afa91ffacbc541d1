/*
 * Positive button of the search dialog. It reads the typed keyword and, if any text remains after
 * trimming, opens DealSearchForKeyActivity with that keyword and the current deal kind.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

class DealHomeSearchListener implements DialogInterface.OnClickListener {

    final DealHomeActivity activity;
    private final EditText keywordInput;

    DealHomeSearchListener(DealHomeActivity activity, EditText keywordInput) {
        this.activity = activity;
        this.keywordInput = keywordInput;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Trimming first means input made only of spaces counts as empty, so nothing is started.
        String keyword = keywordInput.getText().toString().trim();
        if (keyword != null && keyword.length() > 0) {
            Intent intent = new Intent(activity.getActivity(), DealSearchForKeyActivity.class);
            intent.putExtra("keyword", keyword);
            intent.putExtra("dealKind", activity.kind);
            activity.startActivity(intent);
        }
    }
}
