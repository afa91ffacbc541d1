/*
 * Collects deals of one type for a query in memory only, with no file behind it. setQuery empties
 * the list. mergeFromJson appends a server page of deals parsed by type, skipping ids already
 * present, and records curPage for hasMore.
 */
package app.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.CarDealItemParser;
import app.model.Deal;
import app.model.DealCategoryParser;
import app.model.HouseDealItemParser;
import app.model.JobInfoParser;

public class PagedDealList implements Serializable {                                               
	public int dealType;
	public String query;
	private int curPage;
	
	private Date updatedAt;
	private List<Deal> items;
	public boolean loaded = false;
	
	public boolean clearOnAdd;
	
	public PagedDealList(int type, String query) {
		this.dealType = type;
		this.setQuery(query); // 初始化
	}  
	
    /**
     * Resets only items and clearOnAdd; curPage and updatedAt keep their values until the next
     * merge.
     */
    private void clearItems() {
    	if (this.items == null) {
    		this.items = new ArrayList<Deal>();
    	}
    	items.clear();
    	clearOnAdd = false;
    }
    
	public Date getUpdatedAt() {
		return updatedAt;
	}  
  
	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	/**
	 * Changing the query always discards the items gathered for the previous one.
	 */
	public void setQuery(String query) {
		this.query = query;
		this.clearItems();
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
				// Compares each entry's "idd" with every item already in the list, including those
				// added earlier in this page; entries without "idd" are always added.
				for (int m = 0; !b && m < items.size(); m++) {
					Deal d = items.get(m);
					b = (!itemJsonObject.isNull("idd") && itemJsonObject.getInt("idd") == d.getId());
				}
				if (!b) {
					// A dealType other than 1, 2, 3 or 5 adds nothing but still updates curPage
					// and updatedAt.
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
		} catch (JSONException e) {
			// invalid json string
			result = false;
		}
		return result;
	}

	public List<Deal> getItems() {
		return items;
	}

	public int getCurPage() {
		return curPage;
	}
	
	public boolean hasMore() {
		// A curPage of 0 or less, including the initial 0, means no further page.
		return (curPage > 0);
	}
}
