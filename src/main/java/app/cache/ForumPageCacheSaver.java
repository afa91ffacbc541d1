/*
 * Writes a ForumPageCache snapshot to disk on whichever thread runs it. The copy supplies the data
 * and the live cache supplies only the target file name.
 */
package app.cache;

import app.util.FileStore;

class ForumPageCacheSaver implements Runnable {

    final ForumPageCache cache;
    /**
     * This is the object that gets written. The cache field is read only for its file name.
     */
    private final ForumPageCache copy;

    ForumPageCacheSaver(ForumPageCache forumPageCache, ForumPageCache copy) {
        this.cache = forumPageCache;
        this.copy = copy;
    }

    @Override
    public void run() {
        // The file name is read when the thread runs, so it follows the key fields as they are at
        // that moment.
        FileStore.saveObject(copy, cache.cacheFileName());
    }
}
