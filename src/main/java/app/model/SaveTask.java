/*
 * Runnable that stores target under the cache key taken from item.
 */
package app.model;

import app.util.FileStore;

class SaveTask implements Runnable {
    final Agreement item;
    private final Agreement target;

    SaveTask(Agreement item, Agreement target) {
        this.item = item;
        this.target = target;
    }

    public void run() {
        // The key is read when the task runs, not when it is built.
        FileStore.saveObject(this.target, this.item.getCacheKey());
    }
}
