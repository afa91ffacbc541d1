/*
 * Keeps the user's favorite items as ItemRecord objects, loaded from a per-user file when built
 * and extended from server pages in updateFromJson. That method parses each element of "objs" and
 * stores "fromId" as the page along with the current time. It and removeItem write a copy in the
 * background, so the file tracks the list.
 */
package app.cache;

import app.model.ItemRecord;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteItemCache implements Serializable
{
	private Date updateTime;
	private List<ItemRecord> items;
	private int page;
	public boolean dirty = false;
	public boolean replaceOnLoad;

	public FavoriteItemCache()
	{
		restore();
	}

	/**
	 * The list is copied into a new ArrayList so the writer thread keeps the contents as they were
	 * when the save began. The ItemRecord elements themselves are shared with the live cache.
	 */
	private FavoriteItemCache(FavoriteItemCache source)
	{
		updateTime = source.updateTime;
		items = source.items == null ? null : new ArrayList<ItemRecord>(source.items);
		page = source.page;
		dirty = source.dirty;
		replaceOnLoad = source.replaceOnLoad;
	}

	/**
	 * Saves a copy of the cache on a fresh thread, so concurrent saves may finish in any order.
	 */
	private void saveAsync(FavoriteItemCache cache)
	{
		if(cache != null)
		{
			new Thread(new FavoriteItemCacheSaver(this, new FavoriteItemCache(cache))).start();
		}
	}

	private void restore()
	{
		if(items == null)
		{
			items = new ArrayList<ItemRecord>();
		}

		items.clear();

		FavoriteItemCache cache = readCache();
		// A missing or unreadable file, or one without a time or a list, leaves an empty list and
		// page 0.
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
		return PathUtil.getUserPath("myfavoriteitems.info");
	}

	private FavoriteItemCache readCache()
	{
		FavoriteItemCache cache = null;
		try
		{
			cache = (FavoriteItemCache) FileStore.loadObject(getCachePath());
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
		if(jResultObject != null && !jResultObject.isNull("objs") && !jResultObject.isNull("fromId"))
		{
			try
			{
				JSONArray jArray = jResultObject.getJSONArray("objs");
				int arayCount = jArray.length();
				if(items == null)
				{
					items = new ArrayList<ItemRecord>(arayCount);
				}
				// replaceOnLoad drops the old entries first. Otherwise a second page of 10 after
				// 10 cached gives 20, with no check for repeated ids.
				if(replaceOnLoad)
				{
					items.clear();
				}

				for(int i = 0; i < arayCount; i++)
				{
					items.add(ItemRecord.parseItemRecord(jArray.getJSONObject(i)));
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

	public List<ItemRecord> getItems()
	{
		return items;
	}

	public void removeItem(int itemId)
	{
		// Matches on getItemId and removes only the first match. The break stops the iteration
		// over a list that has just changed.
		for(ItemRecord item : items)
		{
			if(item.getItemId() == itemId)
			{
				items.remove(item);
				saveAsync(this);
				break;
			}
		}
	}

	public int getPage()
	{
		return page;
	}

	public boolean hasPage()
	{
		// False until a positive fromId is stored.
		return page > 0;
	}

}
