/*
 * Routes taps in the album grid: a cell past the last photo opens the add-photo dialog, and a
 * photo cell asks to delete that photo while edit mode is on.
 */
package com.lanlaren.huairen;

import android.view.View;
import android.widget.AdapterView;

class AlbumItemClickListener implements AdapterView.OnItemClickListener {

	final WCShopManageAlbumActivity activity;

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or beyond photoUrls.size() are the trailing add cell; with 3 photos,
		// position 3 is that cell.
		if (position >= activity.photoUrls.size()) {
			activity.showAddPhotoDialog();
		} else if (activity.editMode) {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
			builder.setTitle("确定要删除吗？");
			builder.setMessage("图片将被彻底删除");
			builder.setPositiveButton("确定", new AlbumDeleteConfirmListener(this, position));
			builder.setNegativeButton("取消", null);
			builder.show();
		}
	}

	AlbumItemClickListener(WCShopManageAlbumActivity activity) {
		this.activity = activity;
	}
}
