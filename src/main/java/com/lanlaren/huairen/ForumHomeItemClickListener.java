/*
 * List-row handler for ForumHomeActivity that opens ForumDetailActivity for the tapped post,
 * passing its id as mainForumItemIdd.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.ForumPost;

class ForumHomeItemClickListener implements AdapterView.OnItemClickListener {
    final ForumHomeActivity activity;

    ForumHomeItemClickListener(ForumHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // HeaderViewListAdapter
        int i = position - 1;
        // Row positions are shifted by one header row, so position 1 maps to index 0. A tap on the
        // header (position 0 gives -1) or past the end opens nothing.
        if (activity.forumData.getItems() != null && i >= 0
            && i < activity.forumData.getItems().size()) {
            ForumPost forum = activity.forumData.getItems().get(i);
            Intent detail = new Intent(activity.getActivity(), ForumDetailActivity.class);
            detail.putExtra("mainForumItemIdd", forum.getId());
            activity.getActivity().startActivity(detail);
        }
    }
};
