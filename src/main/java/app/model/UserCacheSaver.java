package app.model;

import app.util.FileStore;

/**
 * Runnable that writes the whole UserCache to its file on whatever thread runs it.
 */
class UserCacheSaver implements Runnable {

    private final UserCache userCache;

    UserCacheSaver(UserCache obj) {
        this.userCache = obj;
    }

    @Override
    public void run() {
        // Serializes the live instance while holding its lock, so saves do not overlap.
        synchronized (this.userCache) {
            FileStore.saveObject(this.userCache, UserCache.getFileName());
        }
    }
}
