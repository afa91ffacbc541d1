package app.cache;

import app.util.FileStore;

/**
 * Runnable that saves one ShopCache2 copy to the file its owner names at the moment the thread
 * runs.
 */
class ShopSaver implements Runnable {
    private final ShopCache2 data;
    final ShopCache2 owner;

    ShopSaver(ShopCache2 owner, ShopCache2 data) {
        this.owner = owner;
        this.data = data;
    }

    public void run() {
        FileStore.saveObject(data, owner.getFileName());
    }
}
