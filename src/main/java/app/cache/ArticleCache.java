/*
 * Keeps a list of Post objects in memory and mirrors it to a file under the common path. The
 * constructor restores the last saved state. updateFromJson then appends or replaces posts from a
 * server page, keeps its "fromId" as the paging position and stamps the time. Each successful
 * update hands the owner and a copy to ObjectCacheSaver on a new thread, so the caller never waits
 * on the write.
 */
package app.cache;

import app.model.Post;
import app.model.PostParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleCache implements Serializable
{
	private Date updateTime;
	private List<Post> items;
	private int page;
	public boolean dirty = false;
	public boolean replaceOnLoad;
	
	public ArticleCache()
	{
		restore();
	}

	// A copy for the background save, so the writer never sees the live list change.
	private ArticleCache(ArticleCache src)
	{
		updateTime = src.updateTime;
		items = src.items == null ? null : new ArrayList<Post>(src.items);
		page = src.page;
		dirty = src.dirty;
		replaceOnLoad = src.replaceOnLoad;
	}

	/**
	 * Each save starts a new thread. The snapshot is a copy taken at the call, so later changes
	 * to the live list do not reach the write.
	 */
	private void saveAsync(ArticleCache cache)
	{
		if(cache != null)
		{
			new Thread(new ObjectCacheSaver(this, new ArticleCache(cache))).start();
		}
	}
	private void restore()
	{
		if(items == null)
		{
			items = new ArrayList<Post>();
		}

		items.clear();

		ArticleCache cache = readCache();
		// A file that is missing or unreadable, or that lacks a time or a list, leaves the cache
		// empty with page 0 and a null update time, and no error reaches the caller.
		if(cache == null || cache.getUpdateTime() == null || cache.getItems() == null)
		{
		}
		else
		{
			setUpdateTime(cache.getUpdateTime());
			setPage(cache.getPage());
			items.addAll(cache.getItems());
		}
		
		// Any saved replaceOnLoad value is dropped, so every restored cache starts in append mode.
		replaceOnLoad = false;
	}
	final String getCachePath()
	{
		return PathUtil.getCommonPath("articles.info");
	}
	
	private ArticleCache readCache()
	{
		ArticleCache cache = null;
		try
		{
			cache = (ArticleCache) FileStore.loadObject(getCachePath());
		}
		catch(Exception ex)
		{
		}
		return cache;
	}
	
	public Date getUpdateTime()
	{
		return updateTime;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	public void setUpdateTime(Date updateTime)
	{
		this.updateTime = updateTime;
	}
	
	public boolean updateFromJson(JSONObject jResultObject)
	{
		// Both keys must be present and non-null. Otherwise nothing changes and false is returned.
		if(jResultObject != null && !jResultObject.isNull("objs") && !jResultObject.isNull("fromId"))
		{
			try
			{
				JSONArray jArray = jResultObject.getJSONArray("objs");
				int arayCount = jArray.length();
				if(items == null)
				{
					items = new ArrayList<Post>(arayCount);
				}
				// With replaceOnLoad false each call appends: 20 cached posts plus a page of 10
				// give 30, and repeated posts are not checked.
				if(replaceOnLoad)
				{
					items.clear();
				}

				// If a JSONException is thrown part way, the posts already added stay in the list,
				// but page, time and file keep their old values and the method returns false.
				for(int i = 0; i < arayCount; i++)
				{
					items.add(PostParser.fromJson(jArray.getJSONObject(i)));
				}

				setPage(jResultObject.getInt("fromId"));
				setUpdateTime(new Date());
				saveAsync(this);

				return true;
			}
			catch(JSONException ex)
			{

			}
		}

		return false;
	}

	public List<Post> getItems()
	{
		return items;
	}

	public int getPage()
	{
		return page;
	}
	
	public boolean hasPage()
	{
		// A stored fromId of 0 or less, or a cache that was never updated, counts as having no
		// page.
		return page > 0;
	}
	
}
