/*
 * Keeps a page-accumulated list of deals for one deal type, region and sort order, stored in a
 * file named from all three. Construction and reloadWithIds set the ids and reload from that file.
 * mergeFromJson appends a server page, skipping ids already present, and records curPage.
 * updateItemById and removeItem change single items. Each change starts a background write of a
 * copy through DealCacheWriter.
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

public class DealCache implements Serializable {                                               
	public int dealType;
	public int sortId;
	public int regionId;
	/**
	 * Page cursor from the last merged response; hasMore is true only while it is above zero.
	 */
	private int curPage;
	
	private Date updatedAt;
	private List<Deal> items;
	public boolean loaded = false;
	
	public boolean clearOnAdd;
	
	public DealCache(int type, int regionId, int sortId) {
		this.dealType = type;
		this.reloadWithIds(regionId, sortId); // 初始化
	}  
	
    // A copy for the background save, so the writer never sees the live list change.
    private DealCache(DealCache src) {
    	dealType = src.dealType;
    	sortId = src.sortId;
    	regionId = src.regionId;
    	curPage = src.curPage;
    	updatedAt = src.updatedAt;
    	items = src.items == null ? null : new ArrayList<Deal>(src.items);
    	loaded = src.loaded;
    	clearOnAdd = src.clearOnAdd;
    }
    
    /**
     * Each call starts a new thread that writes a copy of the cache as it is at the call.
     */
    private void saveAsync(DealCache cache) {
    	if (cache != null) {
    		(new Thread(new DealCacheWriter(this, new DealCache(cache)))).start();
    	}
    }
    
    private void restoreFromCache() {
    	if (this.items == null) {
    		this.items = new ArrayList<Deal>();
    	}
    	items.clear();
    	// Resetting the cursor and timestamp first means a missing file leaves hasMore false and
    	// getUpdatedAt null, rather than values left over from the previous region and sort.
    	setCurPage(0);
    	setUpdatedAt(null);
    	
    	DealCache cacheStore = readCache();
    	if (cacheStore != null && cacheStore.getUpdatedAt() != null && 
			cacheStore.getItems() != null) {
			setUpdatedAt(cacheStore.getUpdatedAt());
			setCurPage(cacheStore.getCurPage());
			items.addAll(cacheStore.getItems());
		}
    	
    	clearOnAdd = false;
    }
    
    final String getCacheFileName() {
		// e.g. type 2, sort 1 and region 3 give "deals2_1_3.info", so each combination has its own
		// file.
		return PathUtil.getCommonPath("deals" + dealType + "_" + sortId + "_" + regionId + ".info");
	}
    
    private DealCache readCache() {
		DealCache cacheStore = null;
		try {
			cacheStore = (DealCache) FileStore.loadObject(getCacheFileName());
		} catch (Exception ignored) {
		}
		return cacheStore;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}  
  
	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}
	
	public void updateItemById(int id, int remainingSeatNum) {
		for (Deal e : items) {
			if (e.getId() == id) {
				// The matching item must be a CarDealItem; for any other deal the cast throws
				// ClassCastException.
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
		boolean result = true;
		if (jsonObj == null || jsonObj.isNull("objs") || jsonObj.isNull("curPage")) {
			return false;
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
				// skip entries whose "idd" is already in the list
				boolean b = false;
				// The check covers every item already in the list, including ones added earlier in
				// this same loop, so a page that repeats an "idd" adds it once. An entry without
				// "idd" is never treated as a duplicate.
				for (int m = 0; !b && m < items.size(); m++) {
					Deal d = items.get(m);
					b = (!itemJsonObject.isNull("idd") && itemJsonObject.getInt("idd") == d.getId());
				}
				if (!b) {
					// A dealType other than 1, 2, 3 or 5 adds nothing, yet the cursor, timestamp
					// and file are still updated.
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
			}
			setCurPage(jsonObj.getInt("curPage"));
			setUpdatedAt(new Date());
			saveAsync(this);
		} catch (JSONException e) {
			// invalid json string
			result = false;
		}
		return result;
	}

	public List<Deal> getItems() {
		return items;
	}
	
	public void removeItem(int id) {
		for (Deal e : items) {
			// Removes only the first match and stops at once, since the for-each may throw
			// ConcurrentModificationException if it went on over the changed list.
			if (e.getId() == id) {
				items.remove(e);
				saveAsync(this);
				break;
			}
		}
	}

	public void reloadWithIds(int regionId, int sortId) {
		// The ids must be set before restoreFromCache because the file name is built from them;
		// the in-memory list is replaced by that file's contents.
		this.regionId = regionId;
		this.sortId = sortId;
		this.restoreFromCache();
	}

	public int getCurPage() {
		return curPage;
	}
	
	public boolean hasMore() {
		return (curPage > 0);
	}



}
