/*
 * Holds the user's favourite deals of one type as DealRecord wrappers, each parsed by a
 * type-specific parser, and mirrors them to a per-type file under the user path. Construction
 * loads the file. mergeFromJson appends a server page, or with clearOnAdd replaces the list, and
 * advances the fromId cursor. removeItem drops a record by deal id. Each change is written by a
 * new thread through FavoriteDealCacheWriter, using a copy taken at the call.
 */
package app.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.CarDeal;
import app.model.DealEntry;
import app.model.DealEntryParser;
import app.model.GoodsDeal;
import app.model.HouseDeal;
import app.model.DealRecord;
import app.model.CarDealParser;
import app.model.GoodsDealParser;
import app.model.HouseDealParser;
import app.util.FileStore;
import app.util.PathUtil;

public class FavoriteDealCache implements Serializable {                                               
	public int dealType;
	/**
	 * Cursor from the last merged response; hasMore is true only while it is above zero.
	 */
	private int fromId;
	
	private Date updatedAt;
	private List<DealRecord> items;
	public boolean loaded = false;
	
	/**
	 * When true, the next merge clears the list first; restoreFromCache resets it to false, so
	 * pages accumulate by default.
	 */
	public boolean clearOnAdd;
	
	public FavoriteDealCache(int type) {
		this.dealType = type;
		this.restoreFromCache(); // 初始化
	}  
	
    // A copy for the background save, so the writer never sees the live list change.
    private FavoriteDealCache(FavoriteDealCache src) {
    	dealType = src.dealType;
    	fromId = src.fromId;
    	updatedAt = src.updatedAt;
    	items = src.items == null ? null : new ArrayList<DealRecord>(src.items);
    	loaded = src.loaded;
    	clearOnAdd = src.clearOnAdd;
    }

    /**
     * Each call starts a new thread that writes a copy of this instance, taken when the call is
     * made.
     */
    private void saveAsync(FavoriteDealCache cache) {
    	if (cache != null) {
    		(new Thread(new FavoriteDealCacheWriter(this, new FavoriteDealCache(cache)))).start();
    	}
    }
    
    private void restoreFromCache() {
    	if (this.items == null) {
    		this.items = new ArrayList<DealRecord>();
    	}
    	items.clear();
    	
    	FavoriteDealCache cacheStore = readCache();
    	// The file is used only if both its timestamp and its item list are present; otherwise the
    	// list stays empty.
    	if (cacheStore != null && cacheStore.getUpdatedAt() != null && 
			cacheStore.getItems() != null) {
			setUpdatedAt(cacheStore.getUpdatedAt());
			setFromId(cacheStore.getFromId());
			items.addAll(cacheStore.getItems());
		}
    	
    	clearOnAdd = false;
    }
    
    final String getCacheFileName() {
		// e.g. dealType 3 gives "myfavoritedeals3.info".
		return PathUtil.getUserPath("myfavoritedeals" + dealType + ".info");
	}
    
    private FavoriteDealCache readCache() {
		FavoriteDealCache cacheStore = null;
		try {
			cacheStore = (FavoriteDealCache) FileStore.loadObject(getCacheFileName());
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
		// Both "objs" and "fromId" must be non-null; otherwise the list is untouched and false is
		// returned.
		if (jsonObj == null || jsonObj.isNull("objs") || jsonObj.isNull("fromId")) {
			return result;
		}
		
		try {
			JSONArray itemsJsonArray = jsonObj.getJSONArray("objs");
			int total = itemsJsonArray.length();
			if(this.items == null) {
				this.items = new ArrayList<DealRecord>(total);
			}
			if (clearOnAdd) {
				this.items.clear();
			}
			for (int i = 0; i < total; i ++) {
				// A dealType other than 1, 2, 3 or 5 adds nothing, yet fromId, updatedAt and the
				// file are still updated. A record whose deal is gone has no item and is skipped.
				switch (dealType) {
				case 1:
					DealEntry dealEntry = DealEntryParser.parseDealEntry(itemsJsonArray.getJSONObject(i));
					if (dealEntry.getDealItem() != null) this.items.add(dealEntry);
					break;
				case 2:
					HouseDeal houseDeal = HouseDealParser.parseHouseDeal(itemsJsonArray.getJSONObject(i));
					if (houseDeal.getItem() != null) this.items.add(houseDeal);
					break;
				case 3:
					GoodsDeal goodsDeal = GoodsDealParser.parseGoodsDeal(itemsJsonArray.getJSONObject(i));
					if (goodsDeal.getItem() != null) this.items.add(goodsDeal);
					break;
				case 5:
					CarDeal carDeal = CarDealParser.parseCarDeal(itemsJsonArray.getJSONObject(i));
					if (carDeal.getItem() != null) this.items.add(carDeal);
					break;
				}
			}
			// Reached only when every element parsed. A JSONException leaves earlier appended
			// records in the list but keeps the old cursor and skips the save.
			setFromId(jsonObj.getInt("fromId"));
			setUpdatedAt(new Date());
			saveAsync(this);
			result = true;
		} catch (JSONException e) {
			// invalid json string
		}
		return result;
	}

	public List<DealRecord> getItems() {
		return items;
	}
	
	public void removeItem(int id) {
		for (DealRecord e : items) {
			// Matches on the deal id, not on a record id. Only the first match is removed, and the
			// break stops the for-each before it may throw ConcurrentModificationException.
			if (e.getDealId() == id) {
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
