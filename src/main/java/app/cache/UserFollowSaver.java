package app.cache;

import app.util.FileStore;

/**
 * Runnable that writes one UserFollowCache copy to the file named by its owner's userId and
 * followType.
 */
class UserFollowSaver implements Runnable {
    private final UserFollowCache data;
    final UserFollowCache owner;

    UserFollowSaver(UserFollowCache owner, UserFollowCache data) {
        this.owner = owner;
        this.data = data;
    }

    public void run() {
        FileStore.saveObject(data, owner.getFileName());
    }
}
