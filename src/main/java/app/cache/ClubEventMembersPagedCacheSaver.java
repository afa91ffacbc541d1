/*
 * Runnable holding a copied ClubEventMembersPagedCache and writing it to the file name that the
 * owning live cache reports at run time.
 */
package app.cache;

import app.util.FileStore;

class ClubEventMembersPagedCacheSaver implements Runnable {
    final ClubEventMembersPagedCache owner;
    private final ClubEventMembersPagedCache snapshot;

    ClubEventMembersPagedCacheSaver(ClubEventMembersPagedCache o, ClubEventMembersPagedCache s) {
        owner = o;
        snapshot = s;
    }

    @Override
    public void run() {
        FileStore.saveObject(snapshot, owner.fileName());
    }
}
