/*
 * Holds a memory-only list of UserLink entries for one club event, filled page by page from JSON
 * that carries a fromId cursor. Nothing is loaded or saved here. The constructor starts with an
 * empty list, fromJson appends each parsed element without checking for repeats, and removeItem
 * drops one entry by id.
 */
package app.cache;

import app.model.UserLink;
import app.model.UserLinkParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubEventMemberList implements Serializable {

    private Date updatedAt;
    private List<UserLink> items;
    /**
     * Cursor from the last response; hasMore is true only while it is above zero, so 0 or a
     * negative value ends paging.
     */
    private int fromId;
    public int clubId, eventId;
    public boolean clearOnUpdate;
    public boolean locked = false;

    public ClubEventMemberList(int clubId, int eventId) {

        this.clubId = clubId;
        this.eventId = eventId;

        reset();
    }

    private void reset() {
        if (items == null) {
            items = new ArrayList<UserLink>();
        }

        items.clear();
        clearOnUpdate = false;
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
        // If "objs" or "fromId" is missing or null, false is returned and the list is not touched.
        if (json != null && !json.isNull("objs") && !json.isNull("fromId")) {
            try {
                JSONArray itemArray = json.getJSONArray("objs");
                int numArticles = itemArray.length();
                if (items == null) {
                    items = new ArrayList<UserLink>(numArticles);
                }
                if (clearOnUpdate) {
                    items.clear();
                }
                for (int i = 0; i < numArticles; i++) {
                    JSONObject tempageJson = itemArray.getJSONObject(i);
                    UserLink item = UserLinkParser.parse(tempageJson);
                    // There is no id check here, so feeding the same page twice duplicates its
                    // entries.
                    items.add(item);
                }
                setFromId(json.getInt("fromId"));
                setUpdatedAt(new Date());
                ret = true;
            } catch (JSONException e) {
                ret = false;
            }
        }
        return ret;
    }

    public List<UserLink> getItems() {
        return items;
    }

    public void removeItem(int id) {
        for (UserLink item: items) {
            if (item.getId() == id) {
                // Removing inside a for-each works only because the loop breaks right after;
                // continuing could throw ConcurrentModificationException. Only the first matching
                // id is removed.
                items.remove(item);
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
