/*
 * Runnable that writes a copied FavoriteYellowPagesCache to the file name its owning live cache
 * returns when run executes.
 */
package app.cache;

import app.util.FileStore;

class FavoriteYellowPagesCacheSaver implements Runnable {
    final FavoriteYellowPagesCache owner;
    private final FavoriteYellowPagesCache snapshot;

    FavoriteYellowPagesCacheSaver(FavoriteYellowPagesCache o, FavoriteYellowPagesCache s) {
        owner = o;
        snapshot = s;
    }

    @Override
    public void run() {
        FileStore.saveObject(snapshot, owner.fileName());
    }
}
