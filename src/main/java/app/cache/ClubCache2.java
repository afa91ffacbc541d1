/*
 * Keeps a page-by-page list of Post2 entries in memory and mirrors it to clubs.info under the
 * common path. The constructor loads any saved copy through reload. fromJson merges each server
 * page into the list, skipping ids already held. Each successful merge starts a background thread
 * that writes a copied snapshot through ClubCacheSaver2. hasMore reads the page number stored from
 * the last merged response.
 */
package app.cache;

import app.model.GroupJsonParser;
import app.model.Post2;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubCache2 implements Serializable {

    private Date updatedAt;
    private List<Post2> items;
    /**
     * Page value from the last response; hasMore treats any value above zero as more to fetch.
     */
    private int curPage;
    /**
     * When true, fromJson empties the list before merging; reload sets it to false and fromJson
     * leaves it unchanged.
     */
    public boolean clearOnUpdate;
    public boolean locked = false;

    public ClubCache2() {
        reload();
    }

    // A copy for the background save, so the writer never sees the live list change.
    private ClubCache2(ClubCache2 src) {
        updatedAt = src.updatedAt;
        // The list is new, but the Post2 objects in it are shared with the live cache.
        items = src.items == null ? null : new ArrayList<Post2>(src.items);
        curPage = src.curPage;
        clearOnUpdate = src.clearOnUpdate;
        locked = src.locked;
    }

    private void saveAsync(ClubCache2 cache) {
        if(cache != null) {
            // Each call starts its own thread, and the saver takes the file name from this live
            // cache when the thread runs.
            new Thread(new ClubCacheSaver2(this, new ClubCache2(cache))).start();
        }
    }

    private void reload() {
        if(items == null) {
            items = new ArrayList<Post2>();
        }
        // Clears first so a reload never keeps earlier entries.
        items.clear();
        ClubCache2 cache = loadFromFile();
        // A saved copy missing its timestamp or list is ignored, which leaves an empty list and
        // page 0.
        if(cache != null && cache.getUpdatedAt() != null && cache.getItems() != null) {
            setUpdatedAt(cache.getUpdatedAt());
            setCurPage(cache.getCurPage());
            items.addAll(cache.getItems());
        }
        clearOnUpdate = false;
    }

    final String fileName() {
        String filePath = null;
        String fn = "clubs.info";
        filePath = PathUtil.getCommonPath(fn);
        return filePath;
    }

    private ClubCache2 loadFromFile() {
        ClubCache2 cache = null;
        try {
            // Any failure, including a missing file or an object of another class, yields null.
            // Deserialization does not run the public constructor, so loading does not recurse
            // into reload.
            cache = (ClubCache2) FileStore.loadObject(fileName());
        } catch (Exception e) {}
        return cache;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean fromJson(JSONObject json) {
        boolean ret = true;
        // Both "objs" and "curPage" must be present and non-null; otherwise false is returned and
        // nothing changes.
        if(json != null && !json.isNull("objs") && !json.isNull("curPage")) {
            try {
                JSONArray itemArray = json.getJSONArray("objs");
                int numArticles = itemArray.length();
                if(items == null) {
                    items = new ArrayList<Post2>(numArticles);
                }
                if(clearOnUpdate) {
                    items.clear();
                }
                for(int i = 0; i < numArticles; i++) {
                    JSONObject tempageJson = itemArray.getJSONObject(i);
                    boolean found = false;
                    int index = 0;
                    // Elements from this same batch are already in the list, so an id repeated
                    // within one response is also skipped. Example: with ids 5 and 7 held,
                    // incoming 7 and 9 add only 9.
                    while (!found && index < items.size()) { // skip entries already in the list
                        Post2 item = items.get(index);
                        // An element with no "idd" never matches, so it is always parsed and
                        // added.
                        found = (!tempageJson.isNull("idd") && tempageJson.getInt("idd") == item.getId());
                        index++;
                    }
                    if(!found) {
                        Post2 item = GroupJsonParser.parseGroup(tempageJson);
                        items.add(item);
                    }
                }
                setCurPage(json.getInt("curPage"));
                setUpdatedAt(new Date());
                // Reached only after the whole batch parsed. On a JSONException partway, earlier
                // items stay in the list, nothing is saved and false is returned.
                saveAsync(this);
            } catch (JSONException e) {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public List<Post2> getItems() {
        return items;
    }

    public int getCurPage() {
        return curPage;
    }

    public boolean hasMore() {
        boolean ret = curPage > 0;
        return ret;
    }
}
