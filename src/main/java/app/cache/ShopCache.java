/*
 * Holds a page-based list of Shop entries for one category id, mirrored to a per-category file
 * under the common path. Both constructors go through setCategoryId, which runs reload; that
 * resets the page and time, then restores them and the list from the category's file.
 * updateFromJson appends one server page, skipping entries whose "idd" matches a cached shop id,
 * then records curPage and the time and saves a snapshot through ShopCacheSaver on a new thread.
 */
package app.cache;

import app.model.Shop;
import app.model.ShopParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCache implements Serializable {
	public boolean loaded = false;

	private Date updateTime;
	public boolean clearOnLoad;
	private int curPage;
	public int categoryId;

	private List<Shop> items;

	/**
	 * With no argument the category is 0, whose file name is "shops0.info".
	 */
	public ShopCache() {
		setCategoryId(0);
	}

	public ShopCache(int categoryId) {
		setCategoryId(categoryId);
	}

	// A copy for the background save, so the writer never sees the live list change.
	private ShopCache(ShopCache src) {
		loaded = src.loaded;
		updateTime = src.updateTime;
		clearOnLoad = src.clearOnLoad;
		curPage = src.curPage;
		categoryId = src.categoryId;
		items = src.items == null ? null : new ArrayList<Shop>(src.items);
	}

	// writes the cache to disk on a background thread
	private void saveAsync(final ShopCache cache) {
		if (cache != null) {
			new Thread(new ShopCacheSaver(this, new ShopCache(cache))).start();
		}
	}

	/**
	 * updateTime and curPage are cleared before reading. Without that, switching to a category
	 * with no saved file would keep the previous category's page and time. The list object is
	 * reused, so existing references to it stay valid.
	 */
	private void reload() {
		if (items == null) {
			items = new ArrayList<Shop>();
		} else {
			items.clear();
		}

		setUpdateTime(null);
		setCurPage(0);
		ShopCache cache = readCache();
		if (cache != null && cache.getUpdateTime() != null
				&& cache.getItems() != null) {
			setUpdateTime(cache.getUpdateTime());
			setCurPage(cache.getCurPage());
			items.addAll(cache.getItems());
		}

		clearOnLoad = false;
	}

	final String cacheFileName() {
		return PathUtil.getCommonPath("shops" + categoryId + ".info");
	}

	/**
	 * Deserialization does not run ShopCache's constructors, so reading does not call
	 * setCategoryId or reload again. Any exception yields null.
	 */
	private ShopCache readCache() {
		ShopCache cache = null;
		try {
			cache = (ShopCache) FileStore.loadObject(cacheFileName());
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

		// A null json, or a missing or null "objs" or "curPage", returns false and changes
		// nothing.
		if (json == null || json.isNull("objs") || json.isNull("curPage")) {
			res = false;
		} else {
			try {
				JSONArray arr = json.getJSONArray("objs");

				int count = arr.length();
				if (items == null)
					items = new ArrayList<Shop>(count);
				// clearOnLoad makes this page replace the list. It is reset only by reload.
				if (clearOnLoad) {
					items.clear();
				}
				for (int i = 0; i < count; i++) {
					JSONObject obj = arr.getJSONObject(i);
					// skip entries whose "idd" is already cached
					boolean exist = false;
					int j = 0;
					// The scan stops at the first shop with an equal id. Example: cached ids 1 and
					// 2, page ids 2, 6, 6: 2 is skipped, the first 6 is added, and the second 6
					// matches it and is skipped. An entry without "idd" is always added.
					while (!exist && j < items.size()) {
						Shop temp = items.get(j);

						exist = !obj.isNull("idd")
								&& obj.getInt("idd") == temp.getId();

						j++;
					}
					if (!exist) {
						items.add(ShopParser.parseShop(obj));
					}
				}
				// This point is reached only after every entry parsed. A JSONException partway
				// keeps the added entries but skips the page, the time and the save.
				setCurPage(json.getInt("curPage"));
				setUpdateTime(new Date());
				saveAsync(this);
			} catch (JSONException e) {
				res = false;
			}
		}

		return res;
	}

	public List<Shop> getItems() {
		return items;
	}

	/**
	 * Changing the category immediately swaps the list contents to that category's saved copy, or
	 * to empty.
	 */
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
		reload();
	}

	public int getCurPage() {
		return curPage;
	}

	public boolean hasPage() {
		return curPage > 0;
	}
}
