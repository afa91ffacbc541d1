package app.model;

import app.util.FileStore;

/**
 * Persists session state without blocking the calling thread.
 */
class SessionSaver implements Runnable {

    /**
     * Kept as a reference, so run writes the session's state as it is when the thread runs, not
     * when the saver was made.
     */
    private final UserSession session;

    SessionSaver(UserSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        FileStore.saveObject(session, UserSession.getStorageKey());
    }

}
