/*
 * Confirm handler for deleting the reply being viewed on the reply screen.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;

class DeleteCommentDialogListener implements android.content.DialogInterface.OnClickListener {

    final ReplyDeleteClickListener owner;

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        // The deletion is announced as a broadcast carrying the comment id, and the reply screen
        // then closes; this listener removes nothing itself.
        intent.setAction("kBroadcast_Comment_DeleteAComment");
        intent.putExtra("toDeleteCommentId", owner.activity.replyToComment.getCommentId());
        owner.activity.sendBroadcast(intent);
        owner.activity.finish();
    }

    DeleteCommentDialogListener(ReplyDeleteClickListener owner) {
        this.owner = owner;
    }
}
