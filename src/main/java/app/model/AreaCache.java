/*
 * Keeps one shared list of top-level Area trees, read from a file on the first getInstance call,
 * replaced by parseAreas from a JSON array and then written back on a background thread. Lookups
 * use two schemes: the index methods take a zero-based index, while the position methods take a
 * one-based position and subtract one. A top-level index or position out of range yields "" or -1
 * instead of an exception.
 */
package app.model;

import app.util.FileStore;
import app.util.PathUtil;
import app.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AreaCache implements Serializable {
    private static AreaCache instance;
    private List<Area> areas;

    public AreaCache() {
    }

    /**
     * A failed or absent read leaves areas null, so the fallback below makes sure every instance
     * starts with a non-null list.
     */
    public AreaCache(boolean loadCache) {
        if (loadCache) {
            AreaCache cached = readCache();
            if (cached != null && cached.getAreas() != null) {
                setAreas(cached.getAreas());
            }
        }
        if (areas == null) {
            areas = new ArrayList();
        }
    }

    /**
     * Synchronized so concurrent first calls build one instance; only that first call reads the
     * file.
     */
    public static synchronized AreaCache getInstance() {
        if (instance == null) {
            instance = new AreaCache(true);
        }
        return instance;
    }

    /**
     * Writing on a new thread keeps the caller from waiting on file I/O.
     */
    private static void saveAsync(AreaCache obj) {
        if (obj != null) {
            new Thread(new AreaCacheSaver(obj)).start();
        }
    }

    /**
     * Any exception from loading or from the cast is swallowed and returns null, so a missing or
     * unreadable file just means an empty cache.
     */
    private static AreaCache readCache() {
        AreaCache obj = null;
        try {
            obj = (AreaCache) FileStore.loadObject(cacheKey());
        } catch (Exception e) {
        }
        return obj;
    }

    /**
     * Load and save both use this key, so they reach the same stored file.
     */
    static String cacheKey() {
        return PathUtil.getPath("area", PathUtil.TYPE_GET_FILE_FROM_SYSTEM, true);
    }

    public String getName(int index) {
        if (index < 0 || index >= this.areas.size()) {
            return "";
        }
        return StringUtils.nullToEmpty(((Area) this.areas.get(index)).getName());
    }

    /**
     * Joins parent and child names with " - ", e.g. parent "East" at index 0 with child "Harbor"
     * at index 1 gives "East - Harbor".
     */
    public String getFullName(int index, int childIndex) {
        if (this.areas == null || this.areas.size() <= 0 || index < 0 || index >= this.areas.size()) {
            return "";
        }
        Area area = (Area) this.areas.get(index);
        if (area.getChildren() == null || area.getChildren().size() <= 0 || childIndex < 0 || childIndex >= area.getChildren().size()) {
            return "";
        }
        return area.getName() + " - " + ((Area) area.getChildren().get(childIndex)).getName();
    }

    public void setAreas(List<Area> areas) {
        this.areas = areas;
    }

    /**
     * A null or empty array keeps the current list and skips the save.
     */
    public void parseAreas(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() != 0) {
            try {
                int length = jsonArray.length();
                // The list is replaced before parsing, so a JSONException partway leaves the
                // entries parsed so far, and that partial list is still saved.
                this.areas = new ArrayList(length);
                for (int i = 0; i < length; i++) {
                    this.areas.add(AreaParser.fromJson(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
            }
            saveAsync(this);
        }
    }

    /**
     * One-based: position 1 reads index 0.
     */
    public String getNameByPosition(int position) {
        if (position < 1 || position > this.areas.size()) {
            return "";
        }
        return StringUtils.nullToEmpty(((Area) this.areas.get(position - 1)).getName());
    }

    /**
     * The child is matched by id, not by index, and the names are joined with a single space;
     * position 2 with detailId 7 searches the children of index 1 for id 7.
     */
    public String getFullNameById(int position, int detailId) {
        if (position < 1 || position > this.areas.size()) {
            return "";
        }
        Area parent = (Area) this.areas.get(position - 1);
        for (int i = 0; i < parent.getChildren().size(); i++) {
            Area child = (Area) parent.getChildren().get(i);
            if (child.getId() == detailId) {
                return parent.getName() + " " + child.getName();
            }
        }
        return "";
    }

    public List<Area> getAreas() {
        return this.areas;
    }

    public int getIdAt(int index) {
        if (index < 0 || index >= this.areas.size()) {
            return -1;
        }
        return ((Area) this.areas.get(index)).getId();
    }

    public int getChildIdAt(int index, int childIndex) {
        if (index < 0 || index >= this.areas.size()) {
            return -1;
        }
        Area area = (Area) this.areas.get(index);
        if (childIndex < 0 || childIndex >= area.getChildren().size()) {
            return -1;
        }
        return ((Area) area.getChildren().get(childIndex)).getId();
    }

    /**
     * Converts a one-based position to an index without looking at stored ids, e.g. 3 becomes 2
     * when at least three areas exist.
     */
    public int toIndex(int id) {
        if (id < 1 || id > this.areas.size()) {
            return -1;
        }
        return id - 1;
    }

    /**
     * Returns the zero-based index of the child whose id equals childId under the area at that
     * one-based position.
     */
    public int childIndexById(int position, int childId) {
        if (position < 1 || position > this.areas.size()) {
            return -1;
        }
        Area area = (Area) this.areas.get(position - 1);
        for (int i = 0; i < area.getChildren().size(); i++) {
            if (((Area) area.getChildren().get(i)).getId() == childId) {
                return i;
            }
        }
        return -1;
    }
}
