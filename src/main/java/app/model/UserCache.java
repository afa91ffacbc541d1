/*
 * Keeps a process-wide map from user code to CacheItem, loaded from a serialized file when the
 * singleton is first built and written back by a UserCacheSaver thread after each put. getInstance
 * creates the instance lazily under the class lock. The constructor adopts the map of the
 * previously saved instance, or an empty map when loading fails or yields nothing. putUser updates
 * the map while holding the instance lock and then starts the save, which serializes the whole
 * instance to getFileName's path.
 */
package app.model;

import app.util.FileStore;
import app.util.Logger;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.HashMap;

public class UserCache implements Serializable {

    private static UserCache instance;

    private HashMap<String, CacheItem> users;

    /**
     * Load exceptions are swallowed, so a missing or unreadable file starts an empty cache instead
     * of failing getInstance.
     */
    private UserCache(boolean isFromFile) {
        try {
            UserCache userCache = load();
            if (userCache != null && userCache.getUsers() != null) {
                setUsers(userCache.getUsers());
            }
        } catch (Exception e) {
        }
        if (this.users == null) {
            this.users = new HashMap<String, CacheItem>();
        }
    }

    public static synchronized UserCache getInstance() {
        if (UserCache.instance == null) {
            UserCache.instance = new UserCache(true);
        }
        return UserCache.instance;
    }

    private static void save(UserCache obj) {
        if (obj != null) {
            Thread thread = new Thread(new UserCacheSaver(obj));
            thread.start();
        }
    }

    private void setUsers(HashMap<String, CacheItem> users) {
        this.users = users;
    }

    private HashMap<String, CacheItem> getUsers() {
        return this.users;
    }

    private static UserCache load() {
        UserCache result = null;
        try {
            result = (UserCache) FileStore.loadObject(getFileName());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Package-private so UserCacheSaver writes to the same path that load reads from.
     */
    static String getFileName() {
        return PathUtil.getPath("wclocaluseritemforrc.info", PathUtil.TYPE_GET_FILE_FROM_SYSTEM, true);
    }

    /**
     * 获取RC用户
     */
    public CacheItem getUser(String userCode) {
        // A null code gives null without touching the map; an unknown code gives null too.
        if (userCode == null) {
            return null;
        }
        return users.get(userCode);
    }

    /**
     * 添加到缓存
     */
    public void putUser(String userCode, CacheItem item) {
        // Null or empty codes and null items are dropped without a save.
        if (userCode == null || userCode.length() <= 0) {
            return;
        }
        if (item == null) {
            return;
        }

        Logger.debug("【保存RC用户: " + userCode + ", " + item.getLabel() + "】");

        // Replaces any earlier item stored under the same code.
        // Under the lock that the saver holds, so a save never sees the map change.
        synchronized (this) {
            users.put(userCode, item);
        }
        // The save runs on a new thread, so putUser returns before the file is written.
        save(this);
    }

}
