/*
 * Search dialog confirm handler that opens ShopSearchForKeyActivity with the typed keyword as the
 * keyword extra.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

class ShopHomeSearchListener implements DialogInterface.OnClickListener {
    final ShopHomeActivity activity;
    private final EditText editText;

    ShopHomeSearchListener(ShopHomeActivity act, EditText et) {
        activity = act;
        editText = et;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is trimmed, so input of only spaces counts as empty and opens nothing.
        String keyword = editText.getText().toString().trim();
        if (keyword != null && keyword.length() > 0) {
            Intent intent = new Intent(activity, ShopSearchForKeyActivity.class);
            intent.putExtra("keyword", keyword);
            activity.startActivity(intent);
        }
    }
}
