/*
 * Caches MessageItem entries for one club event and session in a per-user file, paging with a
 * fromId cursor. The constructor reloads any saved copy. fromJson appends each parsed element,
 * records the new cursor and starts a background write of a copied snapshot through
 * ClubEventMembersCacheSaver. The copy constructor builds that snapshot so the writer thread holds
 * its own list.
 */
package app.cache;

import app.model.MessageItem;
import app.model.MessageItemParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubEventMembersCache implements Serializable {

    private Date updatedAt;
    private List<MessageItem> items;
    private int fromId;
    public boolean clearOnUpdate;
    public boolean locked = false;
    /**
     * sessionId is filled from the constructor's userId argument and forms part of the file name.
     */
    public int clubId, eventId, sessionId;

    public ClubEventMembersCache(int clubId, int eventId, int userId) {

        this.clubId = clubId;
        this.eventId = eventId;
        this.sessionId = userId;
        reload();
    }

    // A copy for the background save, so the writer never sees the live list change.
    private ClubEventMembersCache(ClubEventMembersCache src) {
        updatedAt = src.updatedAt;
        // Copies the list but shares the MessageItem objects.
        items = src.items == null ? null : new ArrayList<MessageItem>(src.items);
        fromId = src.fromId;
        clearOnUpdate = src.clearOnUpdate;
        locked = src.locked;
        clubId = src.clubId;
        eventId = src.eventId;
        sessionId = src.sessionId;
    }

    private void saveAsync(ClubEventMembersCache cache) {
        if(cache != null) {
            // Each save starts a new thread, and the saver asks this live cache, not the snapshot,
            // for the file name.
            new Thread(new ClubEventMembersCacheSaver(this, new ClubEventMembersCache(cache))).start();
        }
    }

    private void reload() {

        if(items == null) {
            items = new ArrayList<MessageItem>();
        }
        items.clear();
        ClubEventMembersCache cache = loadFromFile();
        // A saved copy lacking a timestamp or list is ignored, which leaves the list empty and
        // fromId at 0.
        if(cache != null && cache.getUpdatedAt() != null && cache.getItems() != null) {
            setUpdatedAt(cache.getUpdatedAt());
            setFromId(cache.getFromId());
            items.addAll(cache.getItems());
        }
        clearOnUpdate = false;
    }

    final String fileName() {
        String filePath = null;
        // Example: club 3, event 8 and session 21 give "clubeventmembers_3_8_21.info" under the
        // user path.
        String fn = "clubeventmembers_" + clubId + "_" + eventId + "_" + sessionId + ".info";
        filePath = PathUtil.getUserPath(fn);
        return filePath;
    }

    private ClubEventMembersCache loadFromFile() {
        ClubEventMembersCache cache = null;
        try {
            // Returns null for a missing, unreadable or wrongly typed file. Deserialization skips
            // the public constructor, so there is no recursive reload.
            cache = (ClubEventMembersCache) FileStore.loadObject(fileName());
        } catch (Exception e) {}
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
        if(json != null && !json.isNull("objs") && !json.isNull("fromId")) {
            try {
                JSONArray itemArray = json.getJSONArray("objs");
                int numArticles = itemArray.length();
                if(items == null) {
                    items = new ArrayList<MessageItem>(numArticles);
                }
                // When clearOnUpdate is true this page replaces the list; otherwise it is appended
                // without checking ids.
                if(clearOnUpdate) {
                    items.clear();
                }
                for(int i = 0; i < numArticles; i++) {
                    JSONObject tempageJson = itemArray.getJSONObject(i);
                    MessageItem item = MessageItemParser.fromJson(tempageJson);
                    items.add(item);
                }
                setFromId(json.getInt("fromId"));
                setUpdatedAt(new Date());
                // Reached only when the whole page parsed. After a JSONException partway, the
                // added items remain, no save runs and false is returned.
                saveAsync(this);
                ret = true;
            } catch (JSONException e) {
                ret = false;
            }
        }
        return ret;
    }

    public List<MessageItem> getItems() {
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
