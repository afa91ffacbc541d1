/*
 * Runnable that writes a copied MyYellowPagesCache snapshot to the file its owning cache names
 * when the thread runs.
 */
package app.cache;

import app.util.FileStore;

class MyYellowPagesCacheSaver implements Runnable {
    final MyYellowPagesCache owner;
    private final MyYellowPagesCache snapshot;

    MyYellowPagesCacheSaver(MyYellowPagesCache o, MyYellowPagesCache s) {
        owner = o;
        snapshot = s;
    }

    @Override
    public void run() {
        FileStore.saveObject(snapshot, owner.fileName());
    }
}
