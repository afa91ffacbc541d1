/*
 * Holds ScoreRecord entries in a single user-path file that is not keyed by any id. The
 * constructor runs reload to restore the list, lastFromId and updateTime from that file.
 * updateFromJson appends a server batch as it comes, without a duplicate check, stores "fromId" in
 * lastFromId, stamps the time, and starts ScoreCacheSaver on a new thread with a snapshot.
 */
package app.cache;

import app.model.ScoreRecord;
import app.model.ScoreRecordParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreCache implements Serializable {
	public boolean loaded = false;

	private Date updateTime;
	public boolean clearOnLoad;
	private int lastFromId;

	private List<ScoreRecord> items;

	public ScoreCache() {
		reload();
	}

	// A copy for the background save, so the writer never sees the live list change.
	private ScoreCache(ScoreCache src) {
		loaded = src.loaded;
		updateTime = src.updateTime;
		clearOnLoad = src.clearOnLoad;
		lastFromId = src.lastFromId;
		items = src.items == null ? null : new ArrayList<ScoreRecord>(src.items);
	}

	// writes the cache to disk on a background thread
	private void saveAsync(final ScoreCache cache) {
		if (cache != null) {
			new Thread(new ScoreCacheSaver(this, new ScoreCache(cache))).start();
		}
	}

	/**
	 * The existing list is cleared, not replaced. The saved copy is used only if both its update
	 * time and its list are non-null.
	 */
	private void reload() {
		if (items == null) {
			items = new ArrayList<ScoreRecord>();
		} else {
			items.clear();
		}

		ScoreCache cache = readCache();
		if (cache != null && cache.getUpdateTime() != null
				&& cache.getItems() != null) {
			setUpdateTime(cache.getUpdateTime());
			setLastFromId(cache.getLastFromId());
			items.addAll(cache.getItems());
		}

		clearOnLoad = false;
	}

	final String cacheFileName() {
		return PathUtil.getUserPath("myscores.info");
	}

	/**
	 * Deserialization bypasses ScoreCache's constructor, so reading does not recurse into reload.
	 * Any exception gives null.
	 */
	private ScoreCache readCache() {
		ScoreCache cache = null;
		try {
			cache = (ScoreCache) FileStore.loadObject(cacheFileName());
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
		// True only when "objs" and "fromId" are both present and every entry parses. Otherwise
		// false.
		boolean res = false;

		if (json != null && !json.isNull("objs") && !json.isNull("fromId")) {
			try {
				JSONArray arr = json.getJSONArray("objs");
				int count = arr.length();
				if (items == null)
					items = new ArrayList<ScoreRecord>(count);
				// When clearOnLoad is set, the batch replaces the list. Only reload resets the
				// flag.
				if (clearOnLoad) {
					items.clear();
				}
				for (int i = 0; i < count; i++) {
					items.add(ScoreRecordParser.parse(arr.getJSONObject(i)));
				}

				// On a JSONException earlier in the batch, the parsed entries stay in the list but
				// lastFromId, the time and the save are skipped.
				setLastFromId(json.getInt("fromId"));
				setUpdateTime(new Date());
				saveAsync(this);

				res = true;
			} catch (JSONException e) {
			}
		}

		return res;
	}

	public List<ScoreRecord> getItems() {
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
