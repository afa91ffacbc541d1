/*
 * Opens ForumDetailActivity for the tapped forum post, after shifting the row position by one and
 * ignoring taps that fall outside the forumData items.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.ForumPost;

class ForumItemClickListener implements AdapterView.OnItemClickListener {
	final ClubEventForumActivity activity;
	ForumItemClickListener(ClubEventForumActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {		
		// 列表位置从1开始，所以-1
		position = position - 1;
	
		// A header tap gives -1, and a null item list ends the method before it is indexed.
		if (activity.forumData.getItems() == null || position < 0
				|| position >= activity.forumData.getItems().size()) {
			return;
		}
		
		// 跳转到详情
		ForumPost forum = (ForumPost)activity.forumData.getItems().get(position);
		Intent intent = new Intent(activity, ForumDetailActivity.class);
		// The detail screen must read the id under this exact key, spelling included.
		intent.putExtra("mainForumItemIdd", forum.getId());						
		activity.startActivity(intent);
	}
}
