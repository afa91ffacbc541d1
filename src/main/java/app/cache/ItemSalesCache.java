/*
 * Holds a page-based list of ShopItem entries in a single common-path file that is not keyed by
 * any id. The constructor runs reload to restore the list, curPage and updateTime from that file.
 * updateFromJson appends one server page, skipping entries whose "idd" equals a cached item id,
 * then records curPage and the time and saves a snapshot through ItemSalesCacheSaver on a new
 * thread.
 */
package app.cache;

import app.model.ShopItem;
import app.model.ShopItemParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemSalesCache implements Serializable {
	public boolean loaded = false;

	private Date updateTime;
	public boolean clearOnLoad;
	private int curPage;

	private List<ShopItem> items;

	public ItemSalesCache() {
		reload();
	}

	// A copy for the background save, so the writer never sees the live list change.
	private ItemSalesCache(ItemSalesCache src) {
		loaded = src.loaded;
		updateTime = src.updateTime;
		clearOnLoad = src.clearOnLoad;
		curPage = src.curPage;
		items = src.items == null ? null : new ArrayList<ShopItem>(src.items);
	}

	// writes the cache to disk on a background thread
	private void saveAsync(final ItemSalesCache cache) {
		if (cache != null) {
			new Thread(new ItemSalesCacheSaver(this, new ItemSalesCache(cache))).start();
		}
	}

	/**
	 * The list object is reused and emptied. The saved copy counts only if both its update time
	 * and its list are non-null.
	 */
	private void reload() {
		if (items == null) {
			items = new ArrayList<ShopItem>();
		} else {
			items.clear();
		}

		ItemSalesCache cache = readCache();
		if (cache != null && cache.getUpdateTime() != null
				&& cache.getItems() != null) {
			setUpdateTime(cache.getUpdateTime());
			setCurPage(cache.getCurPage());
			items.addAll(cache.getItems());
		}

		clearOnLoad = false;
	}

	/**
	 * The name has no id in it, so every ItemSalesCache instance reads and writes the same file.
	 */
	final String cacheFileName() {
		return PathUtil.getCommonPath("itemsales.info");
	}

	/**
	 * Deserialization does not run ItemSalesCache's constructor, so reading does not recurse into
	 * reload. Any exception yields null.
	 */
	private ItemSalesCache readCache() {
		ItemSalesCache cache = null;
		try {
			cache = (ItemSalesCache) FileStore.loadObject(cacheFileName());
		} catch (Exception e) {
		}
		return cache;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public boolean updateFromJson(JSONObject json) {
		boolean res = true;

		// A null json, or a missing or null "objs" or "curPage", returns false and leaves the list
		// unchanged.
		if (json == null || json.isNull("objs") || json.isNull("curPage")) {
			res = false;
		} else {
			try {
				JSONArray arr = json.getJSONArray("objs");

				int count = arr.length();
				if (items == null)
					items = new ArrayList<ShopItem>(count);
				// clearOnLoad makes this page replace the list. It is not reset here.
				if (clearOnLoad) {
					items.clear();
				}
				for (int i = 0; i < count; i++) {
					JSONObject obj = arr.getJSONObject(i);
					// skip entries whose "idd" is already cached
					boolean exist = false;
					int j = 0;
					// The match is on getItemId and the scan stops at the first hit. Example:
					// cached item ids 3 and 8, page ids 8, 4: 8 is skipped and 4 is added. An
					// entry with no "idd" never matches and is always added; a non-integer "idd"
					// throws and fails the whole update.
					while (!exist && j < items.size()) {
						ShopItem temp = items.get(j);

						exist = !obj.isNull("idd")
								&& obj.getInt("idd") == temp.getItemId();

						j++;
					}
					if (!exist) {
						items.add(ShopItemParser.parse(obj));
					}
				}
				// This point is reached only if every entry parsed. On a JSONException the page,
				// time and save are skipped, but the entries already added remain.
				setCurPage(json.getInt("curPage"));
				setUpdateTime(new Date());
				saveAsync(this);
			} catch (JSONException e) {
				res = false;
			}
		}

		return res;
	}

	public List<ShopItem> getItems() {
		return items;
	}

	public int getCurPage() {
		return curPage;
	}

	/**
	 * Zero on a fresh cache without a saved file, so false until a positive page number is stored.
	 */
	public boolean hasPage() {
		return curPage > 0;
	}
}
