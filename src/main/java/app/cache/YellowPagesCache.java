/*
 * Keeps YellowPage entries for a numeric cache key in a file under the common path, paged by page
 * number. Both constructors go through setCacheKey, which reloads the file for that key. fromJson
 * merges pages while skipping ids already held. updateItem, removeItem and each successful
 * fromJson start a background write of a copied snapshot through YellowPagesCacheSaver.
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

public class YellowPagesCache implements Serializable {

    private Date updatedAt;
    private List<YellowPage> items;
    private int curPage;
    public int cacheKey;
    public boolean clearOnUpdate;
    public boolean locked = false;

    public YellowPagesCache() {

        // Key 0 maps to "yellowpages0.info".
        setCacheKey(0);
    }

    public YellowPagesCache(int key) {

        setCacheKey(key);
    }

    private YellowPagesCache(YellowPagesCache src) {
        updatedAt = src.updatedAt;
        // Relies on items being non-null, which reload ensures for every instance built through
        // setCacheKey.
        items = new ArrayList<>(src.items);
        curPage = src.curPage;
        cacheKey = src.cacheKey;
        clearOnUpdate = src.clearOnUpdate;
        locked = src.locked;
    }

    /**
     * saveAsync is always passed this cache, so a copy of its current state is written.
     */
    private void saveAsync(YellowPagesCache cache) {
        if (cache != null) {
            new Thread(new YellowPagesCacheSaver(this, new YellowPagesCache(cache))).start();
        }
    }

    private void reload() {

        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();

        YellowPagesCache cache = loadFromFile();
        // A saved copy with no timestamp or no list is ignored, which leaves an empty list.
        if (cache != null && cache.getUpdatedAt() != null && cache.getItems() != null) {
            setUpdatedAt(cache.getUpdatedAt());
            setCurPage(cache.getCurPage());
            items.addAll(cache.getItems());
        }
        clearOnUpdate = false;
    }

    final String fileName() {
        String filePath = null;

        // Example: key 7 gives "yellowpages7.info"; there is no separator before the key.
        String fn = "yellowpages" + cacheKey+".info";
        filePath = PathUtil.getCommonPath(fn);

        return filePath;
    }

    private YellowPagesCache loadFromFile() {
        YellowPagesCache cache = null;
        try {
            // Any failure gives null. Deserialization bypasses the public constructors, so
            // setCacheKey and reload are not run again.
            cache = (YellowPagesCache) FileStore.loadObject(fileName());
        } catch (Exception e) {
        }
        return cache;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    /**
     * The list element is not replaced: the first entry with the same getId receives copyFrom with
     * the given page, then a save starts. No match means no save.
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

        boolean ret = true;
        // Needs non-null "objs" and "curPage"; otherwise false is returned and nothing changes.
        if (json != null && !json.isNull("objs") && !json.isNull("curPage")) {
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
                    boolean found = false;
                    int index = 0;
                    // Also skips repeats within one response, since earlier elements of this batch
                    // are already held. Example: with ids 1 and 2 held, incoming 2 and 4 add only
                    // 4.
                    while (!found && index < items.size()) { // skip entries already in the list
                        YellowPage item = items.get(index);
                        // Elements without "idd" never match and are always added.
                        found = (!tempageJson.isNull("idd") && tempageJson.getInt("idd") == item.getId());
                        index++;
                    }
                    if (!found) {
                        YellowPage item = YellowPageParser.parse(tempageJson);
                        items.add(item);
                    }
                }
                setCurPage(json.getInt("curPage"));
                setUpdatedAt(new Date());
                // Skipped on a JSONException; items added before it stay in memory unsaved.
                saveAsync(this);
            } catch (JSONException e) {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public List<YellowPage> getItems() {
        return items;
    }

    public void removeItem(int id) {

        for (YellowPage item : items) {
            if (item.getId() == id) {
                // The break right after is required, because continuing the for-each after remove
                // could throw ConcurrentModificationException.
                items.remove(item);
                saveAsync(this);
                break;
            }
        }
    }

    public int getCurPage() {
        return curPage;
    }

    /**
     * Switching keys discards the held list and loads the file for the new key straight away.
     */
    public void setCacheKey(int key) {
        cacheKey = key;
        reload();
    }

    public boolean hasMore() {
        boolean ret = curPage > 0;
        return ret;
    }
}
