/*
 * Keeps a club's activity list and the club itself in memory and mirrors them to a per-club file
 * under the user path. The constructor loads that file through restoreFromCache. mergeFromJson
 * then appends or replaces items from a server page, records the fromId cursor and the time, and
 * starts a background write of a copy through ClubEventCacheWriter. hasMore reports whether the
 * cursor still points to another page.
 */
package app.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ClubActivity;
import app.model.ClubActivityParser;
import app.model.GroupJsonParser;
import app.model.Post2;
import app.util.FileStore;
import app.util.PathUtil;

public class ClubEventCache implements Serializable {                                               
	public int clubId; 
	/**
	 * Paging cursor from the last merged response; hasMore treats any value above zero as more
	 * pages, so 0 or a negative value ends paging.
	 */
	private int fromId;
	
	private Date updatedAt;
	private List<ClubActivity> items;
	private Post2 club;
	public boolean loaded = false;
	
	/**
	 * When true, the next mergeFromJson drops the current items before adding the new page;
	 * restoreFromCache resets it to false, so by default pages accumulate.
	 */
	public boolean clearOnAdd;
	
	public ClubEventCache(int clubId) {
		this.clubId = clubId;
		this.restoreFromCache(); // 初始化
	}  
	
    // A copy for the background save, so the writer never sees the live list change.
    private ClubEventCache(ClubEventCache src) {
    	clubId = src.clubId;
    	fromId = src.fromId;
    	updatedAt = src.updatedAt;
    	items = src.items == null ? null : new ArrayList<ClubActivity>(src.items);
    	club = src.club;
    	loaded = src.loaded;
    	clearOnAdd = src.clearOnAdd;
    }

    /**
     * Each call starts a new thread that writes a copy of this instance, taken when the call is
     * made.
     */
    private void saveAsync(ClubEventCache cache) {
    	if (cache != null) {
    		(new Thread(new ClubEventCacheWriter(this, new ClubEventCache(cache)))).start();
    	}
    }
    
    private void restoreFromCache() {
    	if (this.items == null) {
    		this.items = new ArrayList<ClubActivity>();
    	}
    	// Clearing before the read means a missing or unreadable file leaves an empty list.
    	items.clear();
    	
    	ClubEventCache cacheStore = readCache();
    	// Only updatedAt must be non-null for a stored copy to be used; items and club are each
    	// taken only when present, so a copy without a club leaves club null.
    	if (cacheStore != null && cacheStore.getUpdatedAt() != null) {
			setUpdatedAt(cacheStore.getUpdatedAt());
			setFromId(cacheStore.getFromId());
			if (cacheStore.getItems() != null) {
				items.addAll(cacheStore.getItems());
			}
			if (cacheStore.getClub() != null) {
				club = cacheStore.getClub();
			}
		}
    	
    	clearOnAdd = false;
    }
    
    public void deleteCache() {
    	try {
			FileStore.deletePath(getCacheFileName());
		} catch (Exception e) {
		}
    }
    
    final String getCacheFileName() {
		// The name depends only on clubId, e.g. clubId 42 gives "eventsinclub_42.info".
		return PathUtil.getUserPath("eventsinclub_" + clubId + ".info");
	}
    
    private ClubEventCache readCache() {
		ClubEventCache cacheStore = null;
		try {
			// Any failure, including a file that holds another type, yields null, which
			// restoreFromCache treats as no stored data.
			cacheStore = (ClubEventCache) FileStore.loadObject(getCacheFileName());
		} catch (Exception ignored) {
		}
		return cacheStore;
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
	
	public boolean mergeFromJson(JSONObject jsonObj) {
		boolean result = false;
		// Either key missing or null returns false with the list, cursor and file unchanged.
		if (jsonObj == null || jsonObj.isNull("objs") || jsonObj.isNull("fromId")) {
			return result;
		}
		
		try {
			if (!jsonObj.isNull("club")) {
				this.club = GroupJsonParser.parseGroup(jsonObj.getJSONObject("club"));
			}
			
			JSONArray itemsJsonArray = jsonObj.getJSONArray("objs");
			int total = itemsJsonArray.length();
			if(this.items == null) {
				this.items = new ArrayList<ClubActivity>(total);
			}
			if (clearOnAdd) {
				this.items.clear();
			}
			// If a JSONException occurs part way, the items already appended stay, but fromId,
			// updatedAt and the file keep their old state and false is returned.
			for (int i = 0; i < total; i ++) {
				this.items.add(ClubActivityParser.parseClubActivity(itemsJsonArray.getJSONObject(i)));
			}
			setFromId(jsonObj.getInt("fromId"));
			setUpdatedAt(new Date());
			saveAsync(this);
			result = true;
		} catch (JSONException e) {
			// invalid json string
		}
		return result;
	}

	public List<ClubActivity> getItems() {
		return items;
	}

	public Post2 getClub() {
		return club;
	}

	public int getFromId() {
		return fromId;
	}
	
	public boolean hasMore() {
		return (fromId > 0);
	}


}
