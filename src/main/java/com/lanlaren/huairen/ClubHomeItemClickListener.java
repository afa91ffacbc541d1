/*
 * Opens event detail for a tapped post on the club home list, passing the post's id as eventId and
 * starting the screen through getActivity().
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.ClubActivity;

class ClubHomeItemClickListener implements AdapterView.OnItemClickListener {

    final ClubHomeActivity activity;

    ClubHomeItemClickListener(ClubHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Two rows sit ahead of the posts, so position 2 maps to post 0 and positions 0 and 1 are
        // ignored.
        int fixedPosition = position - 2;
        if (activity.clubData.getPosts() == null) {
            return;
        }
        if(fixedPosition < 0 || fixedPosition >= activity.clubData.getPosts().size()) {
            return;
        }
        ClubActivity item = activity.clubData.getPosts().get(fixedPosition);
        Intent intent = new Intent(activity.getActivity(), EventDetailActivity.class);
        intent.putExtra("eventId", item.getId());
        activity.getActivity().startActivity(intent);
    }

}
