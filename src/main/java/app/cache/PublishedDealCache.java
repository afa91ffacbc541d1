/*
 * Keeps the deals of one type published by one user, mirrored to a user-path file named from both.
 * Construction loads the file. mergeFromJson appends a server page, or replaces the list when
 * clearOnAdd is set, and records the fromId cursor. updateItemById and removeItem change one item.
 * Each change starts a new thread that writes a copy through PublishedDealCacheWriter.
 */
package app.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.CarDealItem;
import app.model.CarDealItemParser;
import app.model.Deal;
import app.model.DealCategoryParser;
import app.model.HouseDealItemParser;
import app.model.JobInfoParser;
import app.util.FileStore;
import app.util.PathUtil;

public class PublishedDealCache implements Serializable {                                               
	public int dealType;
	public int userId;
	/**
	 * Cursor from the last merged response; hasMore is true only while it is above zero.
	 */
	private int fromId;
	
	private Date updatedAt;
	private List<Deal> items;
	public boolean loaded = false;
	
	/**
	 * When true, the next merge clears the list first; restoreFromCache resets it to false.
	 */
	public boolean clearOnAdd;
	
	public PublishedDealCache(int type, int userId) {
		this.dealType = type;
		this.userId = userId;
		this.restoreFromCache(); // 初始化
	}  
	
    // A copy for the background save, so the writer never sees the live list change.
    private PublishedDealCache(PublishedDealCache src) {
    	dealType = src.dealType;
    	userId = src.userId;
    	fromId = src.fromId;
    	updatedAt = src.updatedAt;
    	items = src.items == null ? null : new ArrayList<Deal>(src.items);
    	loaded = src.loaded;
    	clearOnAdd = src.clearOnAdd;
    }
    
    /**
     * Each call starts a new thread that writes a copy of the cache as it is at the call.
     */
    private void saveAsync(PublishedDealCache cache) {
    	if (cache != null) {
    		(new Thread(new PublishedDealCacheWriter(this, new PublishedDealCache(cache)))).start();
    	}
    }
    
    private void restoreFromCache() {
    	if (this.items == null) {
    		this.items = new ArrayList<Deal>();
    	}
    	items.clear();
    	
    	PublishedDealCache cacheStore = readCache();
    	// The stored copy is used only when both its timestamp and its item list are present.
    	if (cacheStore != null && cacheStore.getUpdatedAt() != null && 
			cacheStore.getItems() != null) {
			setUpdatedAt(cacheStore.getUpdatedAt());
			setFromId(cacheStore.getFromId());
			items.addAll(cacheStore.getItems());
		}
    	
    	clearOnAdd = false;
    }
    
    final String getCacheFileName() {
		// e.g. dealType 5 and userId 12 give "mypublishdeals5_12.info".
		return PathUtil.getUserPath("mypublishdeals" + dealType + "_" + userId + ".info");
	}
    
    private PublishedDealCache readCache() {
		PublishedDealCache cacheStore = null;
		try {
			cacheStore = (PublishedDealCache) FileStore.loadObject(getCacheFileName());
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
	
	public void updateItemById(int id, int remainingSeatNum) {
		for (Deal e : items) {
			if (e.getId() == id) {
				// The matching item must be a CarDealItem, else the cast throws
				// ClassCastException; the seat count changes on the list's own element before the
				// save.
				CarDealItem cdi = (CarDealItem) e;
				cdi.setRemainingSeatNum(remainingSeatNum);
				saveAsync(this);
				break;
			}
		}
	}
	
	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	} 
	
	public boolean mergeFromJson(JSONObject jsonObj) {
		boolean result = false;
		if (jsonObj == null || jsonObj.isNull("objs") || jsonObj.isNull("fromId")) {
			return result;
		}
		
		try {
			JSONArray itemsJsonArray = jsonObj.getJSONArray("objs");
			int total = itemsJsonArray.length();
			if(this.items == null) {
				this.items = new ArrayList<Deal>(total);
			}
			if (clearOnAdd) {
				this.items.clear();
			}
			for (int i = 0; i < total; i ++) {
				JSONObject itemJsonObject = itemsJsonArray.getJSONObject(i);
				// Every entry is appended with no check for ids already present. A dealType other
				// than 1, 2, 3 or 5 adds nothing, but the cursor, timestamp and file are still
				// updated.
				switch (dealType) {
				case 1:
					this.items.add(DealCategoryParser.parseDealCategory(itemJsonObject));
					break;
				case 2:
					this.items.add(HouseDealItemParser.parseHouseDealItem(itemJsonObject));
					break;
				case 3:
					this.items.add(JobInfoParser.parseJobInfo(itemJsonObject));
					break;
				case 5:
					this.items.add(CarDealItemParser.parseCarDealItem(itemJsonObject));
					break;
				}
			}
			// A JSONException before this point leaves earlier appended items in place, keeps the
			// old cursor and returns false without saving.
			setFromId(jsonObj.getInt("fromId"));
			setUpdatedAt(new Date());
			saveAsync(this);
			result = true;
		} catch (JSONException e) {
			// invalid json string
		}
		return result;
	}

	public List<Deal> getItems() {
		return items;
	}
	
	public void removeItem(int id) {
		for (Deal e : items) {
			// Only the first match is removed; the break ends the for-each before it may throw
			// ConcurrentModificationException over the changed list.
			if (e.getId() == id) {
				items.remove(e);
				saveAsync(this);
				break;
			}
		}
	}

	public int getFromId() {
		return fromId;
	}
	
	public boolean hasMore() {
		return (fromId > 0);
	}
}
