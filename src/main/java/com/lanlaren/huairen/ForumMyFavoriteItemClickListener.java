/*
 * List-row handler for the favorites list. Each row is a ForumEntry wrapping a ForumPost, and
 * tapping one opens ForumDetailActivity with that post's id.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.ForumEntry;
import app.model.ForumPost;

class ForumMyFavoriteItemClickListener implements AdapterView.OnItemClickListener {
    final ForumMyFavoriteActivity activity;

    ForumMyFavoriteItemClickListener(ForumMyFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // HeaderViewListAdapter
        int i = position - 1;
        // One header row precedes the entries, so position 1 is entry 0; the header (index -1) and
        // positions past the end are ignored.
        if (activity.favoriteData.getItems() != null && i >= 0
                && i < activity.favoriteData.getItems().size()) {
            ForumEntry item = activity.favoriteData.getItems().get(i);
            // The id sent is the wrapped post's, taken through getForum(), not anything on the
            // entry itself.
            ForumPost forum = item.getForum();

            Intent detail = new Intent(activity.getActivity(), ForumDetailActivity.class);
            detail.putExtra("mainForumItemIdd", forum.getId());
            activity.getActivity().startActivity(detail);
        }
    }
};
