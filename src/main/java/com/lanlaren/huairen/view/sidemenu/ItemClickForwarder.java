/*
 * Forwards list item clicks to SidemenuListActivity.onListItemClick, which subclasses override.
 */
package com.lanlaren.huairen.view.sidemenu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class ItemClickForwarder implements AdapterView.OnItemClickListener{
	final SidemenuListActivity activity;

    ItemClickForwarder(SidemenuListActivity sidemenuListActivity) {
        this.activity = sidemenuListActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The cast to ListView holds because setupListView registers this listener only on the
        // list it found by id.
        this.activity.onListItemClick((ListView)adapterView, view, position, id);
    }
}
