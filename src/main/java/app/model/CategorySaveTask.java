/*
 * A Runnable that, when run, writes one CategoryCache to the shared cache file, so the write can
 * happen on a background thread.
 */
package app.model;

import app.util.FileStore;

/**
 *  execute save in background
 *
 */
class CategorySaveTask implements Runnable {
    private final CategoryCache cache;

    // ctor
    CategorySaveTask(CategoryCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        FileStore.saveObject(cache, CategoryCache.getCacheFileName()); // 缓存

    }
}
