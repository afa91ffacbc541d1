/*
 * Runnable that writes one cache snapshot to disk, using the file name it gets from the live
 * owning cache when it runs.
 */
package app.cache;

import app.util.FileStore;

class FavoriteShopSaver implements Runnable {
    private final FavoriteShopCache data;
    final FavoriteShopCache owner;

    FavoriteShopSaver(FavoriteShopCache owner, FavoriteShopCache data) {
        this.owner = owner;
        this.data = data;
    }

    public void run() {
        FileStore.saveObject(data, owner.getFileName());
    }
}
