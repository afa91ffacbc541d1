/*
 * Keeps a list of YellowPage entries for one cache key, paged with a fromId cursor and stored in a
 * per-user file named by that key. The constructor loads the saved copy. fromJson appends pages,
 * updateItem changes a held entry in place and removeItem drops one. Each of these starts a
 * background write of a copied snapshot through MyYellowPagesCacheSaver.
 */
package app.cache;

import app.model.YellowPage;
import app.model.YellowPageParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyYellowPagesCache implements Serializable {

    private Date updatedAt;
    private List<YellowPage> items;
    private int fromId;
    /**
     * Set at construction and used in the file name, so different keys keep separate files.
     */
    public int cacheKey;
    public boolean clearOnUpdate;
    public boolean locked = false;


    public MyYellowPagesCache(int key) {

        cacheKey = key;
        reload();
    }

    // A copy for the background save, so the writer never sees the live list change.
    private MyYellowPagesCache(MyYellowPagesCache src) {
        updatedAt = src.updatedAt;
        // This is a shallow copy: the list is new, but the YellowPage objects are shared.
        items = src.items == null ? null : new ArrayList<YellowPage>(src.items);
        fromId = src.fromId;
        cacheKey = src.cacheKey;
        clearOnUpdate = src.clearOnUpdate;
        locked = src.locked;
    }

    private void saveAsync(MyYellowPagesCache cache) {
        if (cache != null) {
            new Thread(new MyYellowPagesCacheSaver(this, new MyYellowPagesCache(cache))).start();
        }
    }

    private void reload() {

        if (items == null) {
            items = new ArrayList<>();
        }

        items.clear();
        MyYellowPagesCache cache = loadFromFile();
        // A saved copy lacking a timestamp or list is ignored, which leaves an empty list and
        // fromId 0.
        if (cache != null && cache.getUpdatedAt() != null && cache.getItems() != null) {
            setUpdatedAt(cache.getUpdatedAt());
            setFromId(cache.getFromId());
            items.addAll(cache.getItems());
        }
        clearOnUpdate = false;
    }

    final String fileName() {
        String filePath = null;

        // Example: key 12 gives "myyellowpages_12.info" under the user path.
        String fn = "myyellowpages_" + cacheKey+ ".info";
        filePath = PathUtil.getUserPath(fn);

        return filePath;
    }

    private MyYellowPagesCache loadFromFile() {
        MyYellowPagesCache cache = null;
        try {
            // Returns null on any failure. Deserialization skips the public constructor, so
            // loading does not recurse.
            cache = (MyYellowPagesCache) FileStore.loadObject(fileName());
        } catch (Exception e) {
        }
        return cache;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    /**
     * Finds the first held entry with the same getId and calls its copyFrom with the given page,
     * so the same object stays in the list. Nothing is saved when no id matches.
     */
    public void updateItem(YellowPage yellowPage) {

        for (YellowPage item: items) {

            if (item.getId() == yellowPage.getId()) {

                item.copyFrom(yellowPage);
                saveAsync(this);
                break;
            }
        }
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean fromJson(JSONObject json) {

        boolean ret = false;
        // Non-null "objs" and "fromId" are required; otherwise false is returned and nothing
        // changes.
        if (json != null && !json.isNull("objs") && !json.isNull("fromId")) {
            try {
                JSONArray itemArray = json.getJSONArray("objs");
                int numArticles = itemArray.length();
                if (items == null) {
                    items = new ArrayList<YellowPage>(numArticles);
                }
                if (clearOnUpdate) {
                    items.clear();
                }
                for (int i = 0; i < numArticles; i++) {
                    JSONObject tempageJson = itemArray.getJSONObject(i);

                    // Appended without an id check, so refetching a page without clearOnUpdate
                    // duplicates it.
                    YellowPage item = YellowPageParser.parse(tempageJson);
                    items.add(item);
                }


                setFromId(json.getInt("fromId"));
                setUpdatedAt(new Date());
                // Skipped when parsing throws; earlier items stay in memory unsaved and false is
                // returned.
                saveAsync(this);
                ret = true;

            } catch (JSONException e) {
                ret = false;
            }
        }
        return ret;
    }

    public List<YellowPage> getItems() {
        return items;
    }

    public void removeItem(int id) {

        for (YellowPage item : items) {
            if (item.getId() == id) {
                // Ends with a break, because continuing the for-each after remove could throw
                // ConcurrentModificationException.
                items.remove(item);
                saveAsync(this);
                break;
            }
        }
    }

    public int getFromId() {
        return fromId;
    }

    public boolean hasMore() {
        boolean ret = fromId > 0;
        return ret;
    }
}
