/*
 * Handles the positive button of the reply-delete confirmation by reaching the reply screen
 * through the menu listener's holder and asking it to delete the chosen reply.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

import app.model.ForumPost;

class ForumDeleteConfirmListener implements DialogInterface.OnClickListener {

    ForumDeleteConfirmListener(final ForumReplyItemMenuListener listener, final ForumPost item) {
        this.listener = listener;
        this.item = item;
    }

    private final ForumPost item;
    final ForumReplyItemMenuListener listener;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // selectedPosition is given the reply's id, not a list index, and deleteReply then
        // receives that same stored value.
        this.listener.holder.activity.selectedPosition = this.item.getId();
        this.listener.holder.activity.deleteReply(this.listener.holder.activity.selectedPosition);
    }

}
