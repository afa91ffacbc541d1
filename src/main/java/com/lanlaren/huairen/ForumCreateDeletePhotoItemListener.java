/*
 * Asks for confirmation before a photo is removed from the forum creation screen. Tapping a grid
 * cell shows a dialog whose confirm button passes that cell's position to
 * ForumCreateDeleteConfirmListener. The cancel button has no listener and only closes the dialog.
 */
package com.lanlaren.huairen;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class ForumCreateDeletePhotoItemListener implements AdapterView.OnItemClickListener {


	final ForumCreateActivity activity;

	ForumCreateDeletePhotoItemListener(ForumCreateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle("确定删除这张图片吗？")
				.setPositiveButton("确定",
						new ForumCreateDeleteConfirmListener(this, position)).
				setNegativeButton("取消", null).show();
	}
}
