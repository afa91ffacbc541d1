package app.cache;

import app.util.FileStore;

/**
 * Runnable that saves one VisitorCache copy to the file its owner names when the thread runs.
 */
class VisitorSaver implements Runnable {
    private final VisitorCache data;
    final VisitorCache owner;

    VisitorSaver(VisitorCache owner, VisitorCache data) {
        this.owner = owner;
        this.data = data;
    }

    public void run() {
        FileStore.saveObject(data, owner.getFileName());
    }
}
