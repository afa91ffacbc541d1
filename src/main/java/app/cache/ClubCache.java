/*
 * Keeps a page-based list of Post2 entries for one club id and mirrors it to a per-club file under
 * the common path. The constructor and setClubId both run reload, which empties the list and
 * refills it, along with curPage and updateTime, from the saved copy if it can be read.
 * updateFromJson appends one server page and skips entries whose "idd" matches a cached id. It
 * then records curPage and the current time and hands a snapshot to ClubCacheSaver on a new
 * thread. getItems returns the live list, so changes made through it are included in the next
 * save.
 */
package app.cache;

import app.model.GroupJsonParser;
import app.model.Post2;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubCache implements Serializable {
	public boolean loaded = false;

	private Date updateTime;
	public boolean clearOnLoad;
	private int curPage;
	public int clubId;

	private List<Post2> items;

	public ClubCache(int clubId) {
		setClubId(clubId);
	}

	// A copy for the background save, so the writer never sees the live list change.
	private ClubCache(ClubCache src) {
		loaded = src.loaded;
		updateTime = src.updateTime;
		clearOnLoad = src.clearOnLoad;
		curPage = src.curPage;
		clubId = src.clubId;
		items = src.items == null ? null : new ArrayList<Post2>(src.items);
	}

	// writes the cache to disk on a background thread
	private void saveAsync(final ClubCache cache) {
		if (cache != null) {
			new Thread(new ClubCacheSaver(this, new ClubCache(cache))).start();
		}
	}

	/**
	 * The existing list object is reused, so references obtained from getItems stay valid when the
	 * club changes. The saved copy is used only if it has both an update time and a list;
	 * otherwise the list stays empty.
	 */
	private void reload() {
		if (items == null) {
			items = new ArrayList<Post2>();
		} else {
			items.clear();
		}

		ClubCache cache = readCache();
		if (cache != null && cache.getUpdateTime() != null
				&& cache.getItems() != null) {
			setUpdateTime(cache.getUpdateTime());
			setCurPage(cache.getCurPage());
			items.addAll(cache.getItems());
		}

		clearOnLoad = false;
	}

	final String cacheFileName() {
		return PathUtil.getCommonPath("myclubs_" + clubId + ".info");
	}

	/**
	 * Java deserialization does not run ClubCache's constructors, so loading does not recurse into
	 * reload. Any exception from loading or from the cast is swallowed and yields null, which
	 * reload treats as having no cache.
	 */
	private ClubCache readCache() {
		ClubCache cache = null;
		try {
			cache = (ClubCache) FileStore.loadObject(cacheFileName());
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

		// Both keys must be present and non-null. Otherwise the list is left as it was and false
		// is returned.
		if (json == null || json.isNull("objs") || json.isNull("curPage")) {
			res = false;
		} else {
			try {
				JSONArray arr = json.getJSONArray("objs");

				int count = arr.length();
				if (items == null)
					items = new ArrayList<Post2>(count);
				// When clearOnLoad is set, this page replaces the list instead of extending it.
				// The flag is not reset here, so it stays set until reload runs.
				if (clearOnLoad) {
					items.clear();
				}
				for (int i = 0; i < count; i++) {
					JSONObject obj = arr.getJSONObject(i);
					// skip entries whose "idd" is already cached
					boolean exist = false;
					int j = 0;
					// The scan stops at the first match. Example: cached ids 5 and 7, page ids 7,
					// 9, 9. The 7 is skipped, the first 9 is added, and the second 9 is skipped
					// because it now matches the entry just added. An entry without "idd" never
					// matches, so it is always added.
					while (!exist && j < items.size()) {
						Post2 temp = items.get(j);

						exist = !obj.isNull("idd")
								&& obj.getInt("idd") == temp.getId();

						j++;
					}
					if (!exist) {
						items.add(GroupJsonParser.parseGroup(obj));
					}
				}
				// This point is reached only when every entry parsed. A JSONException partway
				// keeps the entries added so far, but leaves the old page and time in place and
				// skips the save.
				setCurPage(json.getInt("curPage"));
				setUpdateTime(new Date());
				saveAsync(this);
			} catch (JSONException e) {
				res = false;
			}
		}

		return res;
	}

	public List<Post2> getItems() {
		return items;
	}

	public void setClubId(int clubId) {
		this.clubId = clubId;
		reload();
	}

	public int getCurPage() {
		return curPage;
	}

	/**
	 * A fresh cache with no saved file has curPage 0, so this returns false until a page number
	 * above zero is stored.
	 */
	public boolean hasPage() {
		return curPage > 0;
	}
}
