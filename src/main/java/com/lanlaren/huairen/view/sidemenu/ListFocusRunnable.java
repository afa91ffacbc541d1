/*
 * Runnable posted by SidemenuListActivity.setupListView; it tells the activity's list view that a
 * focusable view is available, namely the list itself.
 */
package com.lanlaren.huairen.view.sidemenu;

class ListFocusRunnable implements Runnable {
    final SidemenuListActivity activity;

    ListFocusRunnable(SidemenuListActivity sidemenuListActivity) {
        this.activity = sidemenuListActivity;
    }

    @Override
    public void run() {
        this.activity.listView.focusableViewAvailable(this.activity.listView);
    }
}
