/*
 * Runnable that serializes one ClubEventMembersCache snapshot into the file path its owning cache
 * computes when run executes.
 */
package app.cache;

import app.util.FileStore;

class ClubEventMembersCacheSaver implements Runnable {
    final ClubEventMembersCache owner;
    private final ClubEventMembersCache snapshot;
    ClubEventMembersCacheSaver(ClubEventMembersCache o, ClubEventMembersCache s) {
        owner = o;
        snapshot = s;
    }

    @Override
    public void run() {
        FileStore.saveObject(snapshot, owner.fileName());
    }
}
