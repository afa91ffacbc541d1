/*
 * Keeps a process-wide map from club code to CacheItem, restored from a serialized file when the
 * singleton is first built and written back after every put. getInstance builds the single
 * instance lazily under the class lock. The constructor loads the previously saved instance and
 * adopts its map, falling back to an empty map when loading fails or yields nothing. putClub
 * stores the item and starts a ClubCacheSaver thread, which serializes the whole instance to the
 * path getFileName gives.
 */
package app.model;

import app.util.FileStore;
import app.util.Logger;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.HashMap;

public class ClubCache implements Serializable {

    private static ClubCache instance;

    private HashMap<String, CacheItem> clubs;

    /**
     * Load errors are swallowed, so a missing or unreadable file simply starts an empty cache.
     */
    private ClubCache(boolean isFromFile) {
        try {
            ClubCache clubCache = load();
            if (clubCache != null && clubCache.getClubs() != null) {
                setClubs(clubCache.getClubs());
            }
        } catch (Exception e) {
        }
        if (this.clubs == null) {
            this.clubs = new HashMap<String, CacheItem>();
        }
    }

    public static synchronized ClubCache getInstance() {
        if (ClubCache.instance == null) {
            ClubCache.instance = new ClubCache(true);
        }
        return ClubCache.instance;
    }

    private static void save(ClubCache obj) {
        if (obj != null) {
            Thread thread = new Thread(new ClubCacheSaver(obj));
            thread.start();
        }
    }

    private void setClubs(HashMap<String, CacheItem> clubs) {
        this.clubs = clubs;
    }

    private HashMap<String, CacheItem> getClubs() {
        return this.clubs;
    }

    private static ClubCache load() {
        ClubCache result = null;
        try {
            result = (ClubCache) FileStore.loadObject(getFileName());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Package-private so ClubCacheSaver writes to the same path that load reads from.
     */
    static String getFileName() {
        return PathUtil.getPath("wclocalclubgroupitemforrc.info", PathUtil.TYPE_GET_FILE_FROM_SYSTEM, true);
    }

    /**
     * 获取RC Club
     */
    public CacheItem getClub(String clubCode) {
        // A null code returns null without touching the map; an unknown code also gives null.
        if (clubCode == null) {
            return null;
        }
        return clubs.get(clubCode);
    }

    /**
     * 添加到缓存
     */
    public void putClub(String clubCode, CacheItem item) {
        // Null or empty codes and null items are dropped without a save.
        if (clubCode == null || clubCode.length() <= 0) {
            return;
        }
        if (item == null) {
            return;
        }

        Logger.debug("【保存Club: " + clubCode + ", " + item.getLabel() + "】");

        clubs.put(clubCode, item);
        // The save runs on a new thread, so putClub returns before the file is written.
        save(this);
    }
}
