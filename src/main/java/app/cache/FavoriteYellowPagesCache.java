/*
 * Pages the user's favorite YellowPageItem entries with a fromId cursor and mirrors them to a
 * per-user file. The constructor reloads the saved copy. fromJson appends each parsed element and
 * starts a background save, and removeItem drops one favorite and saves again. Each save first
 * copies the state and hands it to FavoriteYellowPagesCacheSaver on its own thread.
 */
package app.cache;

import app.model.YellowPageItem;
import app.model.YellowPageItemParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache of favorite yellow pages, saved to {@code myfavoriteyellowpages.info}.
 */
public class FavoriteYellowPagesCache implements Serializable {

    private Date updatedAt;
    private List<YellowPageItem> items;
    /**
     * Cursor from the last response; hasMore is true only while it is positive.
     */
    private int fromId;
    public boolean clearOnUpdate;
    public boolean locked = false;


    public FavoriteYellowPagesCache() {

        reload();
    }

    // A copy for the background save, so the writer never sees the live list change.
    private FavoriteYellowPagesCache(FavoriteYellowPagesCache src) {
        updatedAt = src.updatedAt;
        // The list is new, but the YellowPageItem objects are shared with the live cache.
        items = src.items == null ? null : new ArrayList<YellowPageItem>(src.items);
        fromId = src.fromId;
        clearOnUpdate = src.clearOnUpdate;
        locked = src.locked;
    }

    private void saveAsync(FavoriteYellowPagesCache cache) {
        if (cache != null) {
            // The saver reads the file name from this live cache when its thread runs.
            new Thread(new FavoriteYellowPagesCacheSaver(this, new FavoriteYellowPagesCache(cache))).start();
        }
    }

    private void reload() {

        if (items == null) {
            items = new ArrayList<YellowPageItem>();
        }

        items.clear();
        FavoriteYellowPagesCache cache = loadFromFile();
        // A saved copy with no timestamp or no list is ignored, and the cache starts empty with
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

        String fn = "myfavoriteyellowpages.info";
        filePath = PathUtil.getUserPath(fn);

        return filePath;
    }

    private FavoriteYellowPagesCache loadFromFile() {
        FavoriteYellowPagesCache cache = null;
        try {
            // A missing, unreadable or wrongly typed file gives null. Deserialization does not run
            // the public constructor, so reload is not re-entered.
            cache = (FavoriteYellowPagesCache) FileStore.loadObject(fileName());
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

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean fromJson(JSONObject json) {

        boolean ret = false;
        // Both "objs" and "fromId" must be present and non-null; otherwise false is returned and
        // the list is untouched.
        if (json != null && !json.isNull("objs") && !json.isNull("fromId")) {
            try {
                JSONArray itemArray = json.getJSONArray("objs");
                int numArticles = itemArray.length();
                if (items == null) {
                    items = new ArrayList<YellowPageItem>(numArticles);
                }
                if (clearOnUpdate) {
                    items.clear();
                }
                for (int i = 0; i < numArticles; i++) {
                    JSONObject tempageJson = itemArray.getJSONObject(i);

                    // There is no duplicate check, so a page fetched twice without clearOnUpdate
                    // adds its entries again.
                    YellowPageItem item = YellowPageItemParser.parse(tempageJson);
                    items.add(item);
                }


                setFromId(json.getInt("fromId"));
                setUpdatedAt(new Date());
                // Not reached after a JSONException; items added before it remain but are not
                // saved.
                saveAsync(this);
                ret = true;

            } catch (JSONException e) {
                ret = false;
            }
        }
        return ret;
    }

    public List<YellowPageItem> getItems() {
        return items;
    }

    public void removeItem(int id) {

        for (YellowPageItem item : items) {
            // Matches on getYellowPageId, not getId, so the id passed must be the yellow page id.
            if (item.getYellowPageId() == id) {
                // The break after this remove keeps the for-each from throwing
                // ConcurrentModificationException; only the first match is removed.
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
