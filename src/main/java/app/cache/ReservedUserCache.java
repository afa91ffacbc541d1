/*
 * Caches WelfareOrder entries for one account id, paged with a fromId cursor, in a file under the
 * common path named by that id. The constructor loads the saved copy. fromJson appends each parsed
 * order, stores the cursor and starts a background write of a copied snapshot through
 * ReservedUserCacheSaver. The copy constructor gives that thread its own list.
 */
package app.cache;

import app.model.WelfareOrder;
import app.model.WelfareOrderParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservedUserCache implements Serializable {

    private Date updatedAt;
    private List<WelfareOrder> items;
    private int fromId;
    public boolean clearOnUpdate;
    public boolean locked = false;
    /**
     * Account id from the constructor; it is used only to build the file name.
     */
    private int ownerId;

    public ReservedUserCache(int accountId) {
        ownerId = accountId;
        reload();
    }

    // A copy for the background save, so the writer never sees the live list change.
    private ReservedUserCache(ReservedUserCache src) {
        updatedAt = src.updatedAt;
        // A new list holding the same WelfareOrder objects.
        items = src.items == null ? null : new ArrayList<WelfareOrder>(src.items);
        fromId = src.fromId;
        clearOnUpdate = src.clearOnUpdate;
        locked = src.locked;
        ownerId = src.ownerId;
    }

    private void saveAsync(ReservedUserCache cache) {
        if (cache != null) {
            // The saver takes the file name from this live cache when its thread runs.
            new Thread(new ReservedUserCacheSaver(this, new ReservedUserCache(cache))).start();
        }
    }

    private void reload() {

        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        ReservedUserCache cache = loadFromFile();
        // A saved copy missing its timestamp or list is ignored; the cache stays empty with fromId
        // 0.
        if (cache != null && cache.getUpdatedAt() != null && cache.getItems() != null) {
            setUpdatedAt(cache.getUpdatedAt());
            setFromId(cache.getFromId());
            items.addAll(cache.getItems());
        }
        clearOnUpdate = false;
    }

    final String fileName() {
        String filePath = null;
        // There is no separator before the id: account 42 gives "welfarereservedusers42.info".
        String fn = "welfarereservedusers" + ownerId + ".info";
        filePath = PathUtil.getCommonPath(fn);
        return filePath;
    }

    private ReservedUserCache loadFromFile() {
        ReservedUserCache cache = null;
        try {
            // Returns null on any failure. Deserialization does not call the public constructor,
            // so reload is not re-entered.
            cache = (ReservedUserCache) FileStore.loadObject(fileName());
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
        // Requires non-null "objs" and "fromId"; otherwise false is returned with nothing changed.
        if (json != null && !json.isNull("objs") && !json.isNull("fromId")) {
            try {
                JSONArray itemArray = json.getJSONArray("objs");
                int numArticles = itemArray.length();
                if (items == null) {
                    items = new ArrayList<WelfareOrder>(numArticles);
                }
                if (clearOnUpdate) {
                    items.clear();
                }
                for (int i = 0; i < numArticles; i++) {
                    JSONObject tempageJson = itemArray.getJSONObject(i);
                    // Appended without an id check, so the same page fetched twice appears twice
                    // unless clearOnUpdate is set.
                    WelfareOrder item = WelfareOrderParser.parse(tempageJson);
                    items.add(item);
                }

                setFromId(json.getInt("fromId"));
                setUpdatedAt(new Date());
                // Reached only once the page fully parsed. On a JSONException, the added items
                // stay unsaved and false is returned.
                saveAsync(this);
                ret = true;
            } catch (JSONException e) {
                ret = false;
            }
        }
        return ret;
    }

    public List<WelfareOrder> getItems() {
        return items;
    }

    public int getFromId() {
        return fromId;
    }

    public boolean hasMore() {
        boolean ret = fromId > 0;
        return ret;
    }
}
