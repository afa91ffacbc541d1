/*
 * Holds the blocked users as User2 objects, restored from a per-user file at construction and
 * refreshed page by page from server JSON. updateFromJson appends to the list, or replaces it when
 * replaceOnLoad is set, keeps "fromId" as the page marker and stamps the time. It and removeItem
 * each start a background write of a copy, so the file follows every change made through them.
 */
package app.cache;

import app.model.User2;
import app.model.UserParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistCache implements Serializable
{
	private Date updateTime;
	private List<User2> items;
	private int page;
	public boolean dirty = false;
	public boolean replaceOnLoad;

	public BlacklistCache()
	{
		restore();
	}

	// A copy for the background save, so the writer never sees the live list change.
	private BlacklistCache(BlacklistCache src)
	{
		updateTime = src.updateTime;
		items = src.items == null ? null : new ArrayList<User2>(src.items);
		page = src.page;
		dirty = src.dirty;
		replaceOnLoad = src.replaceOnLoad;
	}

	private void saveAsync(BlacklistCache cache)
	{
		if(cache != null)
		{
			new Thread(new BlacklistCacheSaver(this, new BlacklistCache(cache))).start();
		}
	}

	private void restore()
	{
		if(items == null)
		{
			items = new ArrayList<User2>();
		}

		items.clear();

		BlacklistCache cache = readCache();
		// Any read failure, or a saved object with no time or no list, leaves an empty list, page
		// 0 and a null time.
		if(cache == null || cache.getUpdateTime() == null || cache.getItems() == null)
		{
			// no usable cache, do nothing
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
		return PathUtil.getUserPath("myblacklist.info");
	}

	private BlacklistCache readCache()
	{
		BlacklistCache cache = null;
		try
		{
			cache = (BlacklistCache) FileStore.loadObject(getCachePath());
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
					items = new ArrayList<User2>(arayCount);
				}
				if(replaceOnLoad)
				{
					items.clear();
				}

				// If a JSONException is thrown midway, the users already added stay, but page,
				// time and file keep their old values.
				for(int i = 0; i < arayCount; i++)
				{
					items.add(UserParser.parseUser(jArray.getJSONObject(i)));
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

	public List<User2> getItems()
	{
		return items;
	}

	public void removeItem(int userId)
	{
		// Only the first user whose id matches is removed. The break is needed because letting the
		// for-each go on after a remove would throw ConcurrentModificationException. An id that is
		// not present changes nothing and saves nothing.
		for(User2 user : items)
		{
			if(user.getId() == userId)
			{
				items.remove(user);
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
		// True only once a positive fromId has been stored.
		return page > 0;
	}

}
