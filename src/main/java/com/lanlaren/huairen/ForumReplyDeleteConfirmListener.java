/*
 * Confirm handler that announces a reply deletion by broadcast and then closes ForumReplyActivity.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;

import app.model.ForumPost;

class ForumReplyDeleteConfirmListener implements DialogInterface.OnClickListener {
    /**
     * The click listener that built the dialog; it is used to reach its activity.
     */
    final ForumReplyDeleteClickListener outer;
    private final ForumPost item;

    ForumReplyDeleteConfirmListener(ForumReplyDeleteClickListener forumReplyDeleteClickListener,
                                    ForumPost item) {
        this.outer = forumReplyDeleteClickListener;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intentdelete = new Intent();
        // No deletion happens here; the id goes out in a broadcast under this action, so only a
        // receiver registered for that action acts on it.
        intentdelete.setAction("kBroadcast_Comment_DeleteAReplyToMainForum");
        intentdelete.putExtra("toDeleteAReplyToMainForumId", item.getId());
        outer.activity.sendBroadcast(intentdelete);
        // The activity finishes straight after sending, without waiting for any result.
        outer.activity.finish();
    }
}
