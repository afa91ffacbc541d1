/*
 * List-row handler for ForumMyListActivity that opens ForumDetailActivity for the tapped post; it
 * starts the detail screen from the activity itself, not through getActivity().
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.ForumPost;

class ForumMyListItemClickListener implements AdapterView.OnItemClickListener {
    final ForumMyListActivity activity;

    ForumMyListItemClickListener(ForumMyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // HeaderViewListAdapter
        int i = position - 1;
        // The first row is a header, so position 1 is item 0; a header tap (index -1) or a
        // position past the list opens nothing.
        if (activity.forumData.getItems() != null && i >= 0
                && i < activity.forumData.getItems().size()) {
            ForumPost forum = activity.forumData.getItems().get(i);
            Intent detail = new Intent(activity, ForumDetailActivity.class);
            detail.putExtra("mainForumItemIdd", forum.getId());
            activity.startActivity(detail);
        }
    }
};
