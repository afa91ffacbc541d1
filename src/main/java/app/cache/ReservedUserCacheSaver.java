/*
 * Runnable that writes one copied ReservedUserCache to the file name its owning live cache gives
 * when run executes.
 */
package app.cache;

import app.util.FileStore;

class ReservedUserCacheSaver implements Runnable {
    final ReservedUserCache owner;
    private final ReservedUserCache snapshot;

    ReservedUserCacheSaver(ReservedUserCache o, ReservedUserCache s) {
        owner = o;
        snapshot = s;
    }

    @Override
    public void run() {
        FileStore.saveObject(snapshot, owner.fileName());
    }
}
