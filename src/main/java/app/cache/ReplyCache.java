/*
 * Holds the replies to one comment, paged by a fromId cursor, and mirrors them to a file named
 * from the comment id. Construction loads the file. mergeFromJson adds a server page, moves the
 * cursor and saves a copy on a new thread through ReplyCacheWriter. removeItem drops one reply and
 * saves the same way.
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

public class ReplyCache implements Serializable {
	private int commentId;
	private int fromId;
	private Date updatedAt;
	private List<Comment> items;
	public boolean loaded = false;
	
	/**
	 * When true, the next merge replaces the list instead of appending; restoreFromCache sets it
	 * to false.
	 */
	public boolean replaceOnUpdate;
	
	public ReplyCache(int commentId) {
		this.commentId = commentId;
		this.restoreFromCache();
	}  
	
    // A copy for the background save, so the writer never sees the live list change.
    private ReplyCache(ReplyCache src) {
    	commentId = src.commentId;
    	fromId = src.fromId;
    	updatedAt = src.updatedAt;
    	items = src.items == null ? null : new ArrayList<Comment>(src.items);
    	loaded = src.loaded;
    	replaceOnUpdate = src.replaceOnUpdate;
    }

    /**
     * Each call starts a new thread that serializes a copy of this instance taken at the call,
     * so later list changes do not reach the write.
     */
    private void saveAsync(ReplyCache cache) {
    	if (cache != null) {
    		(new Thread(new ReplyCacheWriter(this, new ReplyCache(cache)))).start();
    	}
    }
    
    private void restoreFromCache() {
    	if (this.items == null) {
    		this.items = new ArrayList<Comment>();
    	}
    	// Cleared before reading, so an unreadable file, or one that lacks a timestamp or items,
    	// leaves an empty list.
    	items.clear();
    	
    	ReplyCache cacheStore = readCache();
    	if (cacheStore != null && cacheStore.getUpdatedAt() != null && 
			cacheStore.getItems() != null) {
			setUpdatedAt(cacheStore.getUpdatedAt());
			setFromId(cacheStore.getFromId());
			items.addAll(cacheStore.getItems());
		}  
    	replaceOnUpdate = false;
    }
    
    final String getCacheFileName() {
		// Built with PathUtil.getCommonPath; e.g. commentId 88 gives "commentreply_88.info".
		return PathUtil.getCommonPath("commentreply_" + commentId + ".info");
	}
    
    private ReplyCache readCache() {
    	ReplyCache cacheStore = null;
		try {
			cacheStore = (ReplyCache) FileStore.loadObject(getCacheFileName());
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
		// Either key missing or null returns false and leaves the list, cursor and file as they
		// are.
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
			// Set only after every element has parsed; a fromId of 0 or less makes hasMore false.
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
		for (Comment e : items) {
			// Only the first matching reply is removed; the break ends the for-each before it may
			// throw ConcurrentModificationException, and with no match nothing is saved.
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
