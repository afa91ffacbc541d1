/*
 * On a tap in the blacklist, resolves the tapped user and shows an action sheet offering the
 * profile page or removal from the blacklist. MyBlacklistActionListener handles the buttons.
 */
package com.lanlaren.huairen;

import android.view.View;
import android.widget.AdapterView;

import app.model.User2;
import com.lanlaren.huairen.view.ActionSheet;

class MyBlacklistItemClickListener implements AdapterView.OnItemClickListener {

    MyBlacklistItemClickListener(MyBlacklistActivity activity) {
        this.activity = activity;
    }

    final MyBlacklistActivity activity;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Position 0 is a row ahead of the entries: position 1 maps to the first user, and
        // position 0 becomes -1 and is rejected.
        position = position - 1;
        if (this.activity.blacklistData.getItems() == null
                || position < 0 || position >= this.activity.blacklistData.getItems().size()) {
            return;
        }

        final User2 item = (User2) this.activity.blacklistData.getItems().get(position);

        // 点击事件，打开选择对话框
        this.activity.setTheme(R.style.ActionSheetStyleIOS7);

        // The theme is set on the activity just before building, so the sheet picks up
        // ActionSheetStyleIOS7. The button order fixes the indexes: 0 is the profile page and 1 is
        // removal.
        ActionSheet.createBuilder(
                this.activity, this.activity.getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("个人主页", "移出黑名单")
                .setCancelableOnTouchOutside(true).setListener(new MyBlacklistActionListener(this, item))
                .show();
    }
}
