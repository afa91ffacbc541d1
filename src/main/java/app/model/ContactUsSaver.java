/*
 * Writes one ContactUs result to the file store under the key its owner computes, each time run is
 * called; owner and result may be different objects.
 */
package app.model;

import app.util.FileStore;

/**
 * Runnable that writes a ContactUs to the file named by the owner's cacheKey.
 */
class ContactUsSaver implements Runnable {
    private final ContactUs result;
    final ContactUs owner;

    ContactUsSaver(ContactUs owner, ContactUs result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        FileStore.saveObject(result, owner.cacheKey());
    }
}
