/*
 * Holds the comments under one object and parent, paged by a fromId cursor, and mirrors them to a
 * file named from both ids. Construction loads that file. mergeFromJson adds a server page, moves
 * the cursor and saves a copy on a new thread through CommentCacheWriter. removeItem drops one
 * comment and saves the same way.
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

public class CommentCache implements Serializable {                                               
	private int parentId;
	private int objectId;
	private int fromId;
	private Date updatedAt;
	private List<Comment> items;
	public boolean loaded = false;
	
	/**
	 * When true, mergeFromJson replaces the list with the next page instead of appending;
	 * restoreFromCache sets it back to false.
	 */
	public boolean replaceOnUpdate;
	
	public CommentCache(int objectId, int parentId) {
		this.objectId = objectId;
		this.parentId = parentId;
		this.restoreFromCache();
	}  
	
    // A copy for the background save, so the writer never sees the live list change.
    private CommentCache(CommentCache src) {
    	parentId = src.parentId;
    	objectId = src.objectId;
    	fromId = src.fromId;
    	updatedAt = src.updatedAt;
    	items = src.items == null ? null : new ArrayList<Comment>(src.items);
    	loaded = src.loaded;
    	replaceOnUpdate = src.replaceOnUpdate;
    }
    
    /**
     * Each call starts a new thread, and the writer serializes a copy made at the call, so it
     * stores the state the cache held then.
     */
    private void saveAsync(CommentCache cache) {
    	if (cache != null) {
    		(new Thread(new CommentCacheWriter(this, new CommentCache(cache)))).start();
    	}
    }
    
    private void restoreFromCache() {
    	if (this.items == null) {
    		this.items = new ArrayList<Comment>();
    	}
    	items.clear();
    	
    	CommentCache cacheStore = readCache();
    	// A stored copy is used only if both its timestamp and its item list are present;
    	// otherwise the cache starts empty with fromId at its default 0.
    	if (cacheStore != null && cacheStore.getUpdatedAt() != null && 
			cacheStore.getItems() != null) {
			setUpdatedAt(cacheStore.getUpdatedAt());
			setFromId(cacheStore.getFromId());
			items.addAll(cacheStore.getItems());
		}  
    	replaceOnUpdate = false;
    }
    
    final String getCacheFileName() {
		// Built with PathUtil.getCommonPath; e.g. objectId 7 and parentId 0 give
		// "comment_7_0.info".
		return PathUtil.getCommonPath("comment_" + objectId + "_" + parentId + ".info");
	}
    
    private CommentCache readCache() {
		CommentCache cacheStore = null;
		try {
			cacheStore = (CommentCache) FileStore.loadObject(getCacheFileName());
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
		if (jsonObj == null || jsonObj.isNull("objs") || jsonObj.isNull("fromId")) {
			return result;
		}
		
		try {
			JSONArray itemsJsonArray = jsonObj.getJSONArray("objs");
			int total = itemsJsonArray.length();
			if(this.items == null) {
				this.items = new ArrayList<Comment>(total);
			}
			if (replaceOnUpdate) {
				this.items.clear();
			}
			for (int i = 0; i < total; i ++) {
				JSONObject itemJsonObject = itemsJsonArray.getJSONObject(i);
				this.items.add(CommentParser.parseComment(itemJsonObject));
			}
			// hasMore becomes false once the server sends a fromId of 0 or less.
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
	
	public void removeItem(int id) {
		// Only the first comment with the id is removed. The break right after the removal stops
		// the for-each, which may throw ConcurrentModificationException if it went on over the
		// changed ArrayList. With no match nothing is saved.
		for (Comment e : items) {
			if (e.getCommentId() == id) {
				items.remove(e);
				saveAsync(this);
				break;
			}
		}
	}

	public int getFromId() {
		return fromId;
	}
	
	public boolean hasMore() {
		return (fromId > 0);
	}
}
