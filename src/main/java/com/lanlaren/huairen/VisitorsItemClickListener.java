/*
 * Opens the home page of a tapped visitor, passing the visitor's id and username to
 * MyHomePageActivity.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.User2;

class VisitorsItemClickListener implements AdapterView.OnItemClickListener {
    final MyVisitorsActivity activity;

    VisitorsItemClickListener(MyVisitorsActivity act) {
        activity = act;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions run one ahead of visitor indices, so position 3 opens item 2; position 0,
        // rows past the list and a null list are all ignored.
        int realPos = position - 1;

        if (activity.visitorData.getItems() != null && realPos >= 0
                && realPos < activity.visitorData.getItems().size()) {
            User2 visitor = (User2) activity.visitorData.getItems().get(realPos);

            Intent intent = new Intent(activity, MyHomePageActivity.class);
            intent.putExtra("userId", visitor.getId());
            intent.putExtra("username", visitor.getUsername());
            activity.startActivity(intent);
        }
    }
}
