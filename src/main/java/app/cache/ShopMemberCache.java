/*
 * Holds a page-based list of ShopInquiry entries for one shop id, mirrored to a per-shop file
 * under the user path. The constructor runs reload to restore the list, curPage and updateTime
 * from that file. updateFromJson appends one server page, skipping entries whose "idd" matches a
 * cached id. removeMember drops one entry. Both updateFromJson and removeMember hand a snapshot to
 * ShopMemberCacheSaver on a new thread, so the file follows each change.
 */
package app.cache;

import app.model.ShopInquiry;
import app.model.ShopInquiryParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopMemberCache implements Serializable {
	public boolean loaded = false;

	private Date updateTime;
	public boolean clearOnLoad;
	private int curPage;
	public int shopId;

	private List<ShopInquiry> items;

	public ShopMemberCache(int shopId) {
		this.shopId = shopId;

		reload();
	}

	// A copy for the background save, so the writer never sees the live list change.
	private ShopMemberCache(ShopMemberCache src) {
		loaded = src.loaded;
		updateTime = src.updateTime;
		clearOnLoad = src.clearOnLoad;
		curPage = src.curPage;
		shopId = src.shopId;
		items = src.items == null ? null : new ArrayList<ShopInquiry>(src.items);
	}

	// writes the cache to disk on a background thread
	private void saveAsync(final ShopMemberCache cache) {
		if (cache != null) {
			new Thread(new ShopMemberCacheSaver(this, new ShopMemberCache(cache))).start();
		}
	}

	/**
	 * The existing list is cleared, not replaced. The saved copy is used only if its update time
	 * and list are both non-null.
	 */
	private void reload() {
		if (items == null) {
			items = new ArrayList<ShopInquiry>();
		} else {
			items.clear();
		}

		ShopMemberCache cache = readCache();
		if (cache != null && cache.getUpdateTime() != null
				&& cache.getItems() != null) {
			setUpdateTime(cache.getUpdateTime());
			setCurPage(cache.getCurPage());
			items.addAll(cache.getItems());
		}

		clearOnLoad = false;
	}

	final String cacheFileName() {
		return PathUtil.getUserPath("shopmembersin" + shopId + ".info");
	}

	/**
	 * Deserialization does not run ShopMemberCache's constructor, so reading does not recurse into
	 * reload. Any exception gives null.
	 */
	private ShopMemberCache readCache() {
		ShopMemberCache cache = null;
		try {
			cache = (ShopMemberCache) FileStore.loadObject(cacheFileName());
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

		// A null json, or a missing or null "objs" or "curPage", returns false with the list
		// unchanged.
		if (json == null || json.isNull("objs") || json.isNull("curPage")) {
			res = false;
		} else {
			try {
				JSONArray arr = json.getJSONArray("objs");

				int count = arr.length();
				if (items == null)
					items = new ArrayList<ShopInquiry>(count);
				// clearOnLoad makes this page replace the list. It stays set until reload.
				if (clearOnLoad) {
					items.clear();
				}
				for (int i = 0; i < count; i++) {
					JSONObject obj = arr.getJSONObject(i);
					// skip entries whose "idd" is already cached
					boolean exist = false;
					int j = 0;
					// The scan stops at the first equal id. Example: cached ids 10 and 11, page
					// ids 11, 12: 11 is skipped and 12 is added. An entry without "idd" never
					// matches and is always appended.
					while (!exist && j < items.size()) {
						ShopInquiry temp = items.get(j);

						exist = !obj.isNull("idd")
								&& obj.getInt("idd") == temp.getId();

						j++;
					}
					if (!exist) {
						items.add(ShopInquiryParser.parseShopInquiry(obj));
					}
				}
				// This point is reached only when every entry parsed. A JSONException leaves
				// earlier entries added but skips the page, the time and the save.
				setCurPage(json.getInt("curPage"));
				setUpdateTime(new Date());
				saveAsync(this);
			} catch (JSONException e) {
				res = false;
			}
		}

		return res;
	}

	public List<ShopInquiry> getItems() {
		return items;
	}

	/**
	 * Removes the first entry with the given id and starts a save; if no entry matches, nothing is
	 * saved. The break right after remove matters: continuing the for-each over a list it has just
	 * changed could throw ConcurrentModificationException.
	 */
	public void removeMember(int id) {
		for(ShopInquiry elem : items) {
			if(elem.getId() == id) {
				items.remove(elem);
				saveAsync(this);
				break;
			}
		}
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
