/*
 * Tapping a photo in the creation screen's grid asks whether to delete it. The positive button
 * hands the tapped position to DealImageDeleteConfirmListener, and the negative button only closes
 * the dialog.
 */
package com.lanlaren.huairen;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class DealImageDeleteClickListener implements AdapterView.OnItemClickListener {

    final DealCreateActivity activity;

    DealImageDeleteClickListener(DealCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        new AlertDialog.Builder(activity)
                .setTitle("确定删除这张图片吗？")
                .setPositiveButton("确定", new DealImageDeleteConfirmListener(this, position))
                .setNegativeButton("取消", null)
                .show();
    }
}
