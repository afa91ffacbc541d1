/*
 * Caches GroupMember entries for one club event in a per-user file, paged by page number and
 * carrying a total member count. The constructor reloads the saved copy. fromJson merges a page
 * while skipping ids already held, updates the count and page, then calls save. save copies the
 * state and writes it on a new thread through ClubEventMembersPagedCacheSaver. removeItem also
 * saves after dropping an entry.
 */
package app.cache;

import app.model.GroupMember;
import app.model.GroupMemberParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubEventMembersPagedCache implements Serializable {

    private Date updatedAt;
    private List<GroupMember> items;
    private int curPage;
    /**
     * Last "memberCount" received; it is kept as it is when a response omits that key.
     */
    private int totalMembers;
    public boolean clearOnUpdate;
    public boolean locked = false;
    public int clubId;
    public int eventId;

    public ClubEventMembersPagedCache(int clubId, int eventId) {

        this.clubId = clubId;
        this.eventId = eventId;
        reload();
    }

    private void reload() {

        if(items == null) {
            items = new ArrayList<GroupMember>();
        }
        items.clear();
        ClubEventMembersPagedCache cache = loadFromFile();
        // Only the timestamp is required here, so a saved copy with no list still restores the
        // page and member count.
        if(cache != null && cache.getUpdatedAt() != null) {
            setUpdatedAt(cache.getUpdatedAt());
            setCurPage(cache.getCurPage());
            setTotalMembers(cache.totalMembers);
            if(cache.getItems() != null) {
                items.addAll(cache.getItems());
            }
        }
        clearOnUpdate = false;
    }

    final String fileName() {
        String filePath = null;
        // Example: club 3 and event 8 give "clubeventmembers_3_8.info" under the user path.
        String fn = "clubeventmembers_" + clubId + "_" +eventId + ".info";
        filePath = PathUtil.getUserPath(fn);
        return filePath;
    }

    private ClubEventMembersPagedCache loadFromFile() {
        ClubEventMembersPagedCache cache = null;
        try {
            // Any failure yields null. Deserialization does not call the public constructor, so
            // this does not re-enter reload.
            cache = (ClubEventMembersPagedCache) FileStore.loadObject(fileName());
        } catch (Exception e) {}
        return cache;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setTotalMembers(int totalMembers) {
        this.totalMembers = totalMembers;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean fromJson(JSONObject json) {
        boolean ret = true;
        // Requires non-null "objs" and "curPage"; otherwise false is returned and nothing changes.
        if(json != null && !json.isNull("objs") && !json.isNull("curPage")) {
            try {
                JSONArray itemArray = json.getJSONArray("objs");
                int numArticles = itemArray.length();
                if(items == null) {
                    items = new ArrayList<GroupMember>(numArticles);
                }
                if(clearOnUpdate) {
                    items.clear();
                }
                for(int i = 0; i < numArticles; i++) {
                    JSONObject tempageJson = itemArray.getJSONObject(i);
                    boolean found = false;
                    int index = 0;
                    // Also catches repeats within the same response, since earlier elements of
                    // this batch are already in the list. Example: with ids 4 and 6 held, incoming
                    // 6, 9, 9 adds 9 once.
                    while (!found && index < items.size()) { // skip entries already in the list
                        GroupMember item = items.get(index);
                        // Elements without "idd" never match and are always added.
                        found = (!tempageJson.isNull("idd") && tempageJson.getInt("idd") == item.getId());
                        index++;
                    }
                    if(!found) {
                        GroupMember item = GroupMemberParser.parse(tempageJson);
                        items.add(item);
                    }
                }
                // The key is optional; when it is absent, totalMembers stays unchanged rather than
                // being set to zero.
                if(!json.isNull("memberCount")) {
                    setTotalMembers(json.getInt("memberCount"));
                }
                setCurPage(json.getInt("curPage"));
                setUpdatedAt(new Date());
                // Skipped when a JSONException is thrown; items parsed before it stay in the list.
                save();
            } catch (JSONException e) {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public int getTotalMembers() {
        return totalMembers;
    }

    // A copy for the background save, so the writer never sees the live list change.
    private ClubEventMembersPagedCache(ClubEventMembersPagedCache src) {
        updatedAt = src.updatedAt;
        // A new list holding the same GroupMember objects as the live cache.
        items = src.items == null ? null : new ArrayList<GroupMember>(src.items);
        curPage = src.curPage;
        totalMembers = src.totalMembers;
        clearOnUpdate = src.clearOnUpdate;
        locked = src.locked;
        clubId = src.clubId;
        eventId = src.eventId;
    }

    private void saveAsync(ClubEventMembersPagedCache cache) {
        if(cache != null) {
            new Thread(new ClubEventMembersPagedCacheSaver(this, new ClubEventMembersPagedCache(cache))).start();
        }
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public List<GroupMember> getItems() {
        return items;
    }

    public void removeItem(int id) {
        for(GroupMember item : items) {
            if(item.getId() == id) {
                // Works only because of the break that follows, since iterating on after remove
                // could throw ConcurrentModificationException. Nothing is saved when no id
                // matches.
                items.remove(item);
                this.save();
                break;
            }
        }
    }

    public int getCurPage() {
        return curPage;
    }

    public boolean hasMore() {
        boolean ret = curPage > 0;
        return ret;
    }

    /**
     * Public entry point for writes; each call starts a separate thread with its own snapshot.
     */
    public void save() {
        saveAsync(this);
    }
}
