/*
 * Runnable that writes one ClubCache2 snapshot to the file name its owning cache reports when the
 * thread runs.
 */
package app.cache;

import app.util.FileStore;

class ClubCacheSaver2 implements Runnable {
    final ClubCache2 owner;
    private final ClubCache2 snapshot;

    ClubCacheSaver2(ClubCache2 o, ClubCache2 s) {
        owner = o;
        snapshot = s;
    }

    @Override
    public void run() {
        FileStore.saveObject(snapshot, owner.fileName());
    }
}
