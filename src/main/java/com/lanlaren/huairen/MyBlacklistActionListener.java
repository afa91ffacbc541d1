/*
 * Acts on the action sheet built for one blacklisted user: button 0 opens that user's profile
 * page, and button 1 asks the blacklist activity to remove the entry by user id. The activity is
 * reached through the item click listener that created the sheet; cancel and dismiss need no
 * action.
 */
package com.lanlaren.huairen;

import android.content.Intent;

import app.model.User2;
import com.lanlaren.huairen.view.ActionSheet;

class MyBlacklistActionListener implements ActionSheet.ActionSheetListener {

    MyBlacklistActionListener(final MyBlacklistItemClickListener itemListener, final User2 item) {
        this.itemListener = itemListener;
        this.item = item;
    }

    final MyBlacklistItemClickListener itemListener;

    private final User2 item;

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel)
    {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index)
    {
        switch (index) {
            case 0:
                // 个人信息
                final Intent intent = new Intent(this.itemListener.activity, MyHomePageActivity.class);
                // The id and username extras are the same pair that the other profile launches
                // send.
                intent.putExtra("userId", this.item.getId());
                intent.putExtra("username", this.item.getUsername());
                this.itemListener.activity.startActivity(intent);
                break;
            case 1:
                // Removal is keyed by the user's id, not by the row position.
                this.itemListener.activity.deleteEntry(this.item.getId());
                break;
        }
    }
}
