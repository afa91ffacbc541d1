/*
 * Holds the Comment2 list for one target id and type, mirrored to a file under the common path
 * that is keyed by both. The constructor runs reload, which fills the list, lastFromId and
 * updateTime from the saved copy when it can be read. updateFromJson appends every entry of a
 * server batch, stores "fromId" in lastFromId, stamps the time, and hands a snapshot to
 * EvaluateCacheSaver on a new thread.
 */
package app.cache;

import app.model.Comment2;
import app.model.CommentParser2;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateCache implements Serializable {
	public boolean loaded = false;

	private Date updateTime;
	public boolean clearOnLoad;
	private int lastFromId;
	private int targetId;
	private int targetType;

	private List<Comment2> items;

	public EvaluateCache(int targetId, int targetType) {
		this.targetId = targetId;
		this.targetType = targetType;

		reload();
	}

	// A copy for the background save, so the writer never sees the live list change.
	private EvaluateCache(EvaluateCache src) {
		loaded = src.loaded;
		updateTime = src.updateTime;
		clearOnLoad = src.clearOnLoad;
		lastFromId = src.lastFromId;
		targetId = src.targetId;
		targetType = src.targetType;
		items = src.items == null ? null : new ArrayList<Comment2>(src.items);
	}

	// writes the cache to disk on a background thread
	private void saveAsync(final EvaluateCache cache) {
		if (cache != null) {
			new Thread(new EvaluateCacheSaver(this, new EvaluateCache(cache))).start();
		}
	}

	/**
	 * The existing list is cleared rather than replaced. The saved copy counts only if it has both
	 * an update time and a list; otherwise the cache starts empty.
	 */
	private void reload() {
		if (items == null) {
			items = new ArrayList<Comment2>();
		} else {
			items.clear();
		}

		EvaluateCache cache = readCache();
		if (cache != null && cache.getUpdateTime() != null
				&& cache.getItems() != null) {
			setUpdateTime(cache.getUpdateTime());
			setLastFromId(cache.getLastFromId());
			items.addAll(cache.getItems());
		}

		clearOnLoad = false;
	}

	final String cacheFileName() {
		return PathUtil.getCommonPath("eval_" + targetId + "_" + targetType
				+ ".info");
	}

	/**
	 * Deserialization does not call EvaluateCache's constructors, so reading does not re-enter
	 * reload. Any exception from loading or from the cast returns null.
	 */
	private EvaluateCache readCache() {
		EvaluateCache cache = null;
		try {
			cache = (EvaluateCache) FileStore.loadObject(cacheFileName());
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
		// The result becomes true only after the batch is appended and the save thread is started.
		// A null json, a missing or null "objs" or "fromId", or a JSONException all return false.
		boolean res = false;

		if (json != null && !json.isNull("objs") && !json.isNull("fromId")) {
			try {
				JSONArray arr = json.getJSONArray("objs");
				int count = arr.length();
				if (items == null)
					items = new ArrayList<Comment2>(count);
				// clearOnLoad makes this batch replace the list. It stays set until reload clears
				// it.
				if (clearOnLoad) {
					items.clear();
				}
				for (int i = 0; i < count; i++) {
					// Entries are appended in batch order without any check for ones already
					// cached. A JSONException partway leaves the earlier entries in the list and
					// skips the save.
					items.add(CommentParser2.parse(arr.getJSONObject(i)));
				}

				setLastFromId(json.getInt("fromId"));
				setUpdateTime(new Date());
				saveAsync(this);

				res = true;
			} catch (JSONException e) {
			}
		}

		return res;
	}

	public List<Comment2> getItems() {
		return items;
	}

	public int getLastFromId() {
		return lastFromId;
	}
	
	/**
	 * A fresh cache with no saved file has lastFromId 0, so this is false until a positive fromId
	 * is stored. A fromId of 0 or below also reads as none.
	 */
	public boolean hasLastFromId() {
		return lastFromId > 0;
	}
}
