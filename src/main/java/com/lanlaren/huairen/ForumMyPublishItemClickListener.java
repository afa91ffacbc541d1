/*
 * List-row handler for ForumMyPublishActivity that opens ForumDetailActivity for the tapped post,
 * passing its id as mainForumItemIdd.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.ForumPost;

class ForumMyPublishItemClickListener implements AdapterView.OnItemClickListener {
    final ForumMyPublishActivity activity;

    ForumMyPublishItemClickListener(ForumMyPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // HeaderViewListAdapter
        int i = position - 1;
        // Positions are offset by one header row, so position 3 reads item 2; the header or any
        // position beyond the list opens nothing.
        if (activity.forumData.getItems() != null && i >= 0
                && i < activity.forumData.getItems().size()) {
            ForumPost item = activity.forumData.getItems().get(i);
            Intent detail = new Intent(activity.getActivity(), ForumDetailActivity.class);
            detail.putExtra("mainForumItemIdd", item.getId());
            activity.getActivity().startActivity(detail);
        }
    }
};
