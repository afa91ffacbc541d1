/*
 * Holds ShopEvaluation entries for one shop id, mirrored to a per-shop file under the common path.
 * The constructor runs reload to restore the list, lastFromId and updateTime from that file.
 * updateFromJson appends a server batch without a duplicate check, stores "fromId" in lastFromId,
 * stamps the time, and starts ShopReplyCacheSaver on a new thread with a snapshot.
 */
package app.cache;

import app.model.ShopEvaluation;
import app.model.ShopEvaluationParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopReplyCache implements Serializable {
	public boolean loaded = false;

	private Date updateTime;
	public boolean clearOnLoad;
	private int lastFromId;
	private int shopId;

	private List<ShopEvaluation> items;

	public ShopReplyCache(int shopId) {
		this.shopId = shopId;

		reload();
	}

	// A copy for the background save, so the writer never sees the live list change.
	private ShopReplyCache(ShopReplyCache src) {
		loaded = src.loaded;
		updateTime = src.updateTime;
		clearOnLoad = src.clearOnLoad;
		lastFromId = src.lastFromId;
		shopId = src.shopId;
		items = src.items == null ? null : new ArrayList<ShopEvaluation>(src.items);
	}

	// writes the cache to disk on a background thread
	private void saveAsync(final ShopReplyCache cache) {
		if (cache != null) {
			new Thread(new ShopReplyCacheSaver(this, new ShopReplyCache(cache))).start();
		}
	}

	/**
	 * The list object is reused and emptied. The saved copy counts only when its update time and
	 * list are both non-null.
	 */
	private void reload() {
		if (items == null) {
			items = new ArrayList<ShopEvaluation>();
		} else {
			items.clear();
		}

		ShopReplyCache cache = readCache();
		if (cache != null && cache.getUpdateTime() != null
				&& cache.getItems() != null) {
			setUpdateTime(cache.getUpdateTime());
			setLastFromId(cache.getLastFromId());
			items.addAll(cache.getItems());
		}

		clearOnLoad = false;
	}

	final String cacheFileName() {
		return PathUtil.getCommonPath("shopevaluatereplys_" + shopId + ".info");
	}

	/**
	 * Deserialization skips ShopReplyCache's constructor, so reading does not re-enter reload. Any
	 * exception returns null.
	 */
	private ShopReplyCache readCache() {
		ShopReplyCache cache = null;
		try {
			cache = (ShopReplyCache) FileStore.loadObject(cacheFileName());
		} catch (Exception e) {
		}
		return cache;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setLastFromId(int lastFromId) {
		this.lastFromId = lastFromId;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public boolean updateFromJson(JSONObject json) {
		// True only once the whole batch is appended and the save thread has started. A null json,
		// a missing key or a JSONException returns false.
		boolean res = false;

		if (json != null && !json.isNull("objs") && !json.isNull("fromId")) {
			try {
				JSONArray arr = json.getJSONArray("objs");
				int count = arr.length();
				if (items == null)
					items = new ArrayList<ShopEvaluation>(count);
				// When clearOnLoad is set, the batch replaces the list. The flag is only reset by
				// reload.
				if (clearOnLoad) {
					items.clear();
				}
				for (int i = 0; i < count; i++) {
					items.add(ShopEvaluationParser.parse(arr.getJSONObject(i)));
				}

				// If an entry failed to parse, execution jumps to the catch before this point, so
				// the entries already added stay but the cursor, the time and the file are not
				// updated.
				setLastFromId(json.getInt("fromId"));
				setUpdateTime(new Date());
				saveAsync(this);

				res = true;
			} catch (JSONException e) {
			}
		}

		return res;
	}

	public List<ShopEvaluation> getItems() {
		return items;
	}

	public int getLastFromId() {
		return lastFromId;
	}
	
	/**
	 * Zero on a fresh cache without a saved file, so false until a positive fromId is stored.
	 */
	public boolean hasLastFromId() {
		return lastFromId > 0;
	}
}
