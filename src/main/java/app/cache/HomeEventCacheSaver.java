package app.cache;

import app.util.FileStore;

/**
 * Saves the snapshot to the owner's path; saveAsync passes the same object as both.
 */
final class HomeEventCacheSaver
implements Runnable {
    private final HomeEventCache snapshot;
    final HomeEventCache owner;

    HomeEventCacheSaver(HomeEventCache homePostCache, HomeEventCache homePostCache2) {
        this.owner = homePostCache;
        this.snapshot = homePostCache2;
    }

    @Override
    public void run() {
        FileStore.saveObject(this.snapshot, this.owner.getCachePath());
    }
}
