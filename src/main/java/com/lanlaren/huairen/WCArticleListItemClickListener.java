/*
 * Opens an article's detail screen from a tapped row. The Post itself goes in as the "articleItem"
 * extra, which requires Post to be Parcelable or Serializable.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.Post;

class WCArticleListItemClickListener implements AdapterView.OnItemClickListener {
	
	final WCArticleListActivity activity;

	WCArticleListItemClickListener(
			final WCArticleListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(
			AdapterView<?> arg0,
			View arg1,
			int position,
			long arg3) {
		// List positions are one ahead of articleStore items; -1 and indexes past the end are
		// ignored.
		final int realPosition = position - 1;
		if (activity.articleStore.getItems() == null) {
			
		} else if (realPosition < 0 || realPosition >= activity.articleStore.getItems().size()) {
			
		} else {
			final Post post = (Post) activity.articleStore.getItems().get(realPosition);
			Intent intent = new Intent(activity, WCArticleDetailActivity.class);
			intent.putExtra("articleItem", post);
			activity.startActivity(intent);
		}
	}
	
}
