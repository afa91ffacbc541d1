package app.cache;

import app.util.FileStore;

/**
 * Runnable that saves one WelfareCache copy to the file named from the owner's current type and
 * status.
 */
class WelfareSaver implements Runnable {
    private final WelfareCache data;
    final WelfareCache owner;

    WelfareSaver(WelfareCache owner, WelfareCache data) {
        this.owner = owner;
        this.data = data;
    }

    public void run() {
        FileStore.saveObject(data, owner.getFileName());
    }
}
