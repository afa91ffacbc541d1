/*
 * Positive-button handler of the dialog built by ForumDetailDeleteListener; it deletes the post
 * open in ForumDetailActivity.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ForumDetailDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ForumDetailDeleteListener parent;

    ForumDetailDeleteConfirmListener(ForumDetailDeleteListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The id is copied into toDeleteMainForumId first, so that activity field records the id
        // passed to deleteReply.
        parent.activity.toDeleteMainForumId = parent.activity.forumId;
        parent.activity.deleteReply(parent.activity.toDeleteMainForumId);
    }
}
