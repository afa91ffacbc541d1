/*
 * Runnable that writes a copied YellowPagesCache to the file its owning cache names, reading the
 * key when run executes.
 */
package app.cache;

import app.util.FileStore;

class YellowPagesCacheSaver implements Runnable {
    final YellowPagesCache owner;
    private final YellowPagesCache snapshot;

    YellowPagesCacheSaver(YellowPagesCache o, YellowPagesCache s) {
        owner = o;
        snapshot = s;
    }

    @Override
    public void run() {
        FileStore.saveObject(snapshot, owner.fileName());
    }
}
