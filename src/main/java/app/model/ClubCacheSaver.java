/*
 * Runnable that writes a ClubCache instance to ClubCache.getFileName() when ClubCache.save starts
 * it on a new thread.
 */
package app.model;

import app.util.FileStore;

class ClubCacheSaver implements Runnable {

    private final ClubCache clubCache;

    ClubCacheSaver(ClubCache obj) {
        this.clubCache = obj;
    }

    @Override
    public void run() {
        FileStore.saveObject(this.clubCache, ClubCache.getFileName());
    }
}
