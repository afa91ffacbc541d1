/*
 * Checks the verification text typed into the join dialog before applyForJoin is called: the text
 * is trimmed and must be 1 to 30 characters long; otherwise a toast explains the rule and nothing
 * is sent.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.widget.EditText;

class ClubDetailVerifyListener implements DialogInterface.OnClickListener {
    final ClubDetailActivity activity;
    private final EditText input;

    ClubDetailVerifyListener(ClubDetailActivity activity, EditText etInput) {
        this.activity = activity;
        this.input = etInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String txt = input.getText().toString().trim();
        if (txt == null || txt.length() <= 0) {
            WCApplication.showToast("请填写验证信息");
            return;
        }
        if (txt.length() > 30) {
            WCApplication.showToast("验证信息最多30个字");
            return;
        }
        activity.applyForJoin(txt);
    }
}
