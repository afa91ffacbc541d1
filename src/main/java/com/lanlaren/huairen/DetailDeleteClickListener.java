/*
 * Asks for confirmation before deleting an entry on the detail screen. A click opens an alert
 * whose positive button runs DetailDeleteConfirmListener; the negative button has no listener and
 * only closes the dialog.
 */
package com.lanlaren.huairen;

import android.app.AlertDialog;
import android.view.View;

class DetailDeleteClickListener implements View.OnClickListener {
    final YellowPageDetailActivity activity;

    DetailDeleteClickListener(YellowPageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new AlertDialog.Builder(activity)
                .setTitle("确定要删除这条电话信息吗？")
                .setMessage("删除之后不可恢复哦")
                .setPositiveButton("确定", new DetailDeleteConfirmListener(this))
                .setNegativeButton("取消", null)
                .show();
    }
}
