/*
 * Item click handler for the score detail list; onItemClick has an empty body, so tapping a row
 * causes no action.
 */
package com.lanlaren.huairen;

import android.view.View;
import android.widget.AdapterView;

class ScoreDetailItemClickListener implements AdapterView.OnItemClickListener {
    final MyScoreDetailActivity activity;

    ScoreDetailItemClickListener(MyScoreDetailActivity act) {
        activity = act;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
