package app.cache;

import app.util.FileStore;

/**
 * Runnable that saves one WelfareReservedCache copy to the file that its owner names from its
 * welfare id at run time.
 */
class WelfareReservedSaver implements Runnable {
    private final WelfareReservedCache data;
    final WelfareReservedCache owner;

    WelfareReservedSaver(WelfareReservedCache owner, WelfareReservedCache data) {
        this.owner = owner;
        this.data = data;
    }

    public void run() {
        FileStore.saveObject(data, owner.getFileName());
    }
}
