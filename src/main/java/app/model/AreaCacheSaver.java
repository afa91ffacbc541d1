/*
 * Runnable that writes the given AreaCache under AreaCache.cacheKey when run.
 */
package app.model;

import app.util.FileStore;

class AreaCacheSaver implements Runnable {
    private final AreaCache cache;

    AreaCacheSaver(AreaCache cache) {
        this.cache = cache;
    }

    public void run() {
        FileStore.saveObject(this.cache, AreaCache.cacheKey());
    }
}
