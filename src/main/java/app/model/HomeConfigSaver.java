/*
 * Holds the object passed in and serializes that one, not whatever getInstance returns at run
 * time, to the same path that HomeConfig.load reads.
 */
package app.model;

import app.util.FileStore;

/**
 * Runnable that writes the whole HomeConfig to its file on whatever thread runs it.
 */
class HomeConfigSaver implements Runnable {

    private final HomeConfig homeConfig;

    HomeConfigSaver(HomeConfig obj) {
        this.homeConfig = obj;
    }

    @Override
    public void run() {
        FileStore.saveObject(this.homeConfig, HomeConfig.getFileName());
    }
}
