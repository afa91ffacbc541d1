/*
 * Holds one list of comments, paged by a fromId cursor, and mirrors it to a single file under the
 * user path. The file name has no id, so every instance reads and writes the same file.
 * Construction loads it. mergeFromJson adds a server page, moves the cursor and saves a copy on a
 * new thread through MyReplyCacheWriter.
 */
package app.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Comment;
import app.model.CommentParser;
import app.util.FileStore;
import app.util.PathUtil;

public class MyReplyCache implements Serializable {
	private int fromId;
	private Date updatedAt;
	private List<Comment> items;
	public boolean loaded = false;
	/**
	 * When true, the next merge replaces the list instead of appending; restoreFromCache sets it
	 * to false.
	 */
	public boolean replaceOnUpdate;

	public MyReplyCache() {
		this.restoreFromCache();
	}

	// A copy for the background save, so the writer never sees the live list change.
	private MyReplyCache(MyReplyCache src) {
		fromId = src.fromId;
		updatedAt = src.updatedAt;
		items = src.items == null ? null : new ArrayList<Comment>(src.items);
		loaded = src.loaded;
		replaceOnUpdate = src.replaceOnUpdate;
	}

	/**
	 * A new thread per save, writing a copy of the instance taken when saveAsync is called.
	 */
	private void saveAsync(MyReplyCache cache) {
		if (cache != null) {
			(new Thread(new MyReplyCacheWriter(this, new MyReplyCache(cache)))).start();
		}
	}

	private void restoreFromCache() {
		if (this.items == null) {
			this.items = new ArrayList<Comment>();
		}
		items.clear();

		MyReplyCache cacheStore = readCache();
		// The file is used only if its timestamp and item list are both present; otherwise the
		// list is empty and fromId stays 0.
		if (cacheStore != null && cacheStore.getUpdatedAt() != null
				&& cacheStore.getItems() != null) {
			setUpdatedAt(cacheStore.getUpdatedAt());
			setFromId(cacheStore.getFromId());
			items.addAll(cacheStore.getItems());
		}
		replaceOnUpdate = false;
	}

	final String getCacheFileName() {
		return PathUtil.getUserPath("commentmyreply.info");
	}

	private MyReplyCache readCache() {
		MyReplyCache cacheStore = null;
		try {
			cacheStore = (MyReplyCache) FileStore
					.loadObject(getCacheFileName());
		} catch (Exception ignored) {
		}
		return cacheStore;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public boolean mergeFromJson(JSONObject jsonObj) {
		boolean result = false;
		// Either key missing or null returns false with nothing changed.
		if (jsonObj == null || jsonObj.isNull("objs") ||
				jsonObj.isNull("fromId")) {
			return result;
		}

		try {
			JSONArray itemsJsonArray = jsonObj.getJSONArray("objs");
			int total = itemsJsonArray.length();
			if (this.items == null) {
				this.items = new ArrayList<Comment>(total);
			}
			if (replaceOnUpdate) {
				this.items.clear();
			}
			for (int i = 0; i < total; i++) {
				JSONObject itemJsonObject = itemsJsonArray.getJSONObject(i);
				this.items.add(CommentParser.parseComment(itemJsonObject));
			}
			// The server's fromId replaces the cursor; a value of 0 or less makes hasMore false. A
			// JSONException before this line keeps the old cursor but leaves any comments already
			// appended.
			setFromId(jsonObj.getInt("fromId"));
			setUpdatedAt(new Date());
			saveAsync(this);
			result = true;
		} catch (JSONException e) {
			// invalid json string
		}
		return result;
	}

	public List<Comment> getItems() {
		return items;
	}

	public int getFromId() {
		return fromId;
	}

	public boolean hasMore() {
		return (fromId > 0);
	}
}
