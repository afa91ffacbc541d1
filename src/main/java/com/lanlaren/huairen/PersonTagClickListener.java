/*
 * Click handler that reloads the tag list on MyPersonTagActivity by calling its loadTags method.
 */
package com.lanlaren.huairen;

import android.view.View;

class PersonTagClickListener implements View.OnClickListener {
    final MyPersonTagActivity activity;

    PersonTagClickListener(MyPersonTagActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.loadTags();
    }
}
