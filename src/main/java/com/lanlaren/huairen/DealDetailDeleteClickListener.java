/*
 * Asks for confirmation before deleting the shown deal. A click opens an AlertDialog whose
 * positive button hands off to DealDetailDeleteConfirmListener, and whose negative button only
 * closes the dialog.
 */
package com.lanlaren.huairen;

import android.app.AlertDialog;
import android.view.View;

class DealDetailDeleteClickListener implements View.OnClickListener {

    final DealDetailActivity activity;

    DealDetailDeleteClickListener(DealDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity)
                .setTitle("确定要删除这条内容吗？")
                .setMessage("删除之后不可恢复哦")
                .setPositiveButton("确定", new DealDetailDeleteConfirmListener(this))
                .setNegativeButton("取消", null)
                .show();
    }
}
