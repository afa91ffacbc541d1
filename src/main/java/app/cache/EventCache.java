/*
 * Holds ClubActivity entries for one owner id and kind, mirrored to a file under the user path
 * that is keyed by both. The constructor runs reload, which restores the list, lastFromId and
 * updateTime from that file when it can be read. updateFromJson appends a server batch without
 * checking for duplicates, stores "fromId" in lastFromId, stamps the time, and starts
 * EventCacheSaver on a new thread with a snapshot.
 */
package app.cache;

import app.model.ClubActivity;
import app.model.ClubActivityParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCache implements Serializable {
	public boolean loaded = false;

	private Date updateTime;
	public boolean clearOnLoad;
	private int lastFromId;
	public int ownerId;
	public int kind;

	private List<ClubActivity> items;

	public EventCache(int ownerId, int kind) {
		this.ownerId = ownerId;
		this.kind = kind;

		reload();
	}

	// A copy for the background save, so the writer never sees the live list change.
	private EventCache(EventCache src) {
		loaded = src.loaded;
		updateTime = src.updateTime;
		clearOnLoad = src.clearOnLoad;
		lastFromId = src.lastFromId;
		ownerId = src.ownerId;
		kind = src.kind;
		items = src.items == null ? null : new ArrayList<ClubActivity>(src.items);
	}

	// writes the cache to disk on a background thread
	private void saveAsync(final EventCache cache) {
		if (cache != null) {
			new Thread(new EventCacheSaver(this, new EventCache(cache))).start();
		}
	}

	/**
	 * The same list object is kept and cleared. The saved copy is used only when both its update
	 * time and its list are non-null.
	 */
	private void reload() {
		if (items == null) {
			items = new ArrayList<ClubActivity>();
		} else {
			items.clear();
		}

		EventCache cache = readCache();
		if (cache != null && cache.getUpdateTime() != null
				&& cache.getItems() != null) {
			setUpdateTime(cache.getUpdateTime());
			setLastFromId(cache.getLastFromId());
			items.addAll(cache.getItems());
		}

		clearOnLoad = false;
	}

	final String cacheFileName() {
		return PathUtil
				.getUserPath("myevents_" + ownerId + "_" + kind + ".info");
	}

	/**
	 * Deserialization skips EventCache's constructors, so reading does not recurse into reload.
	 * Any exception from loading or from the cast is swallowed and gives null.
	 */
	private EventCache readCache() {
		EventCache cache = null;
		try {
			cache = (EventCache) FileStore.loadObject(cacheFileName());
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
		// True only when both keys are present and every entry parses. Otherwise false is
		// returned, and entries parsed before a JSONException stay in the list.
		boolean res = false;

		if (json != null && !json.isNull("objs") && !json.isNull("fromId")) {
			try {
				JSONArray arr = json.getJSONArray("objs");
				int count = arr.length();
				if (items == null)
					items = new ArrayList<ClubActivity>(count);
				// When clearOnLoad is set, the batch replaces the list. The flag is only reset by
				// reload.
				if (clearOnLoad) {
					items.clear();
				}
				for (int i = 0; i < count; i++) {
					items.add(ClubActivityParser.parseClubActivity(arr
							.getJSONObject(i)));
				}

				// lastFromId, the time and the save change only after the whole batch parsed.
				setLastFromId(json.getInt("fromId"));
				setUpdateTime(new Date());
				saveAsync(this);

				res = true;
			} catch (JSONException e) {
			}
		}

		return res;
	}

	public List<ClubActivity> getItems() {
		return items;
	}

	public int getLastFromId() {
		return lastFromId;
	}
	
	/**
	 * Zero on a fresh cache without a saved file, so this is false until a positive fromId is
	 * stored.
	 */
	public boolean hasLastFromId() {
		return lastFromId > 0;
	}
}
