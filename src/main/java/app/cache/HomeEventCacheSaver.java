package app.cache;

import app.util.FileStore;

/**
 * Saves the snapshot to the owner's path; saveAsync passes a copy of the owner as the snapshot.
 */
final class HomeEventCacheSaver
implements Runnable {
    private final HomeEventCache snapshot;
    final HomeEventCache owner;

    HomeEventCacheSaver(HomeEventCache owner, HomeEventCache snapshot) {
        this.owner = owner;
        this.snapshot = snapshot;
    }

    @Override
    public void run() {
        FileStore.saveObject(this.snapshot, this.owner.getCachePath());
    }
}
