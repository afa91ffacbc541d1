/*
 * Dialog button handler that reads a title from an EditText and passes it to
 * ForumDetailActivity.pushNews.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.widget.EditText;

class ForumDetailTitleEditListener implements DialogInterface.OnClickListener {
    final ForumDetailActivity activity;
    private final EditText titleEdit;

    ForumDetailTitleEditListener(ForumDetailActivity activity, EditText titleEdit) {
        this.activity = activity;
        this.titleEdit = titleEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String title = titleEdit.getText().toString().trim();
        // The text is already trimmed, so a blank entry is ignored without a message. A
        // 61-character title gets the toast and is not sent, while a 60-character one is accepted.
        if (title != null && title.length() > 0) {
            if (title.length() > 60) {
                WCApplication.showToast("标题不能大于60个字");
            } else {
                activity.pushNews(title);
            }
        }
    }
}
