package app.cache;

import app.util.FileStore;

/**
 * Runnable that writes one WelfareEvaluateCache copy to the file that its owner names from its
 * welfare id at run time.
 */
class WelfareEvaluateSaver implements Runnable {
    private final WelfareEvaluateCache data;
    final WelfareEvaluateCache owner;

    WelfareEvaluateSaver(WelfareEvaluateCache owner, WelfareEvaluateCache data) {
        this.owner = owner;
        this.data = data;
    }

    public void run() {
        FileStore.saveObject(data, owner.getFileName());
    }
}
