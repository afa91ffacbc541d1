package app.cache;

import app.model.ForumEntry;
import app.model.ForumEntryParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged favorite-forum list stored under the user path; constructing it reloads the saved copy.
 */
public class FavoriteForumCache implements Serializable
{
	private Date updateTime;
	private List<ForumEntry> items;
	private int page;
	public boolean dirty = false;
	public boolean replaceOnLoad;
	
	public FavoriteForumCache()
	{
		restore();
	}

	// A copy for the background save, so the writer never sees the live list change.
	private FavoriteForumCache(FavoriteForumCache src)
	{
		updateTime = src.updateTime;
		items = src.items == null ? null : new ArrayList<ForumEntry>(src.items);
		page = src.page;
		dirty = src.dirty;
		replaceOnLoad = src.replaceOnLoad;
	}

	/**
	 * One thread per save. The owner is this object and the snapshot is a copy of it, so the file
	 * gets the state current when saveAsync is called.
	 */
	private void saveAsync(FavoriteForumCache cache)
	{
		if(cache != null)
		{
			new Thread(new FavoriteForumCacheSaver(this, new FavoriteForumCache(cache))).start();
		}
	}
	/**
	 * Clears first, then copies only a saved cache whose update time and items are both non-null.
	 * Otherwise the list is empty and page is 0.
	 */
	private void restore()
	{
		if(items == null)
		{
			items = new ArrayList<ForumEntry>();
		}

		items.clear();

		FavoriteForumCache cache = readCache();
		if(cache == null || cache.getUpdateTime() == null || cache.getItems() == null)
		{
		}
		else
		{
			setUpdateTime(cache.getUpdateTime());
			setPage(cache.getPage());
			items.addAll(cache.getItems());
		}
		
		replaceOnLoad = false;
	}
	final String getCachePath()
	{
		return PathUtil.getUserPath("myfavoriteforums.info");
	}
	
	/**
	 * Any load error or wrong stored type is swallowed and reported as null.
	 */
	private FavoriteForumCache readCache()
	{
		FavoriteForumCache cache = null;
		try
		{
			cache = (FavoriteForumCache) FileStore.loadObject(getCachePath());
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
	
	/**
	 * With replaceOnLoad the list is cleared before appending; otherwise entries accumulate with
	 * no duplicate check. The page comes from "fromId".
	 */
	public boolean updateFromJson(JSONObject jResultObject)
	{
		if(jResultObject != null && !jResultObject.isNull("objs") && !jResultObject.isNull("fromId"))
		{
			try
			{
				JSONArray jArray = jResultObject.getJSONArray("objs");
				int arayCount = jArray.length();
				if(items == null)
				{
					items = new ArrayList<ForumEntry>(arayCount);
				}
				if(replaceOnLoad)
				{
					items.clear();
				}

				for(int i = 0; i < arayCount; i++)
				{
					ForumEntry entry = ForumEntryParser.parseForumEntry(jArray.getJSONObject(i));
					// A record whose topic is gone has no topic to show and is skipped.
					if (entry.getForum() != null) items.add(entry);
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

	public List<ForumEntry> getItems()
	{
		return items;
	}

	public int getPage()
	{
		return page;
	}
	
	public boolean hasPage()
	{
		return page > 0;
	}
	
}
