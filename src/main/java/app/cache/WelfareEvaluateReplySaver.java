package app.cache;

import app.util.FileStore;

/**
 * Runnable that writes one WelfareEvaluateReplyCache copy to the file its owner names from its
 * evaluation id when the thread runs.
 */
class WelfareEvaluateReplySaver implements Runnable {
    private final WelfareEvaluateReplyCache data;
    final WelfareEvaluateReplyCache owner;

    WelfareEvaluateReplySaver(WelfareEvaluateReplyCache owner, WelfareEvaluateReplyCache data) {
        this.owner = owner;
        this.data = data;
    }

    public void run() {
        FileStore.saveObject(data, owner.getFileName());
    }
}
