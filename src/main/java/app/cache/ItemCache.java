/*
 * Caches a list of ShopItem objects for one id, with each id in its own common-path file named
 * from that id. updateFromJson merges "objs" into the list while skipping ids already held, stores
 * "curPage" and the time, and saves a copy in the background. save() starts the same background
 * write on demand.
 */
package app.cache;

import app.model.ShopItem;
import app.model.ShopItemParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCache implements Serializable
{
	private Date updateTime;
	private List<ShopItem> items;
	private int page;
	public boolean dirty = false;
	public boolean replaceOnLoad;
	public int id;

	public ItemCache(int id)
	{
		// This must stay before restore, because getCachePath reads id; with id still 0 the cache
		// would read the file for id 0.
		this.id = id;
		restore();
	}

	// A copy for the background save, so the writer never sees the live list change.
	private ItemCache(ItemCache src)
	{
		updateTime = src.updateTime;
		items = src.items == null ? null : new ArrayList<ShopItem>(src.items);
		page = src.page;
		dirty = src.dirty;
		replaceOnLoad = src.replaceOnLoad;
		id = src.id;
	}

	private void saveAsync(ItemCache cache)
	{
		if(cache != null)
		{
			new Thread(new ItemCacheSaver(this, new ItemCache(cache))).start();
		}
	}

	private void restore()
	{
		if(items == null)
		{
			items = new ArrayList<ShopItem>();
		}

		items.clear();

		ItemCache cache = readCache();
		// An unreadable or incomplete file leaves an empty list with page 0.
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
		return PathUtil.getCommonPath("items_" + id + ".info");
	}

	private ItemCache readCache()
	{
		ItemCache cache = null;
		try
		{
			cache = (ItemCache) FileStore.loadObject(getCachePath());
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
		if(jResultObject != null && !jResultObject.isNull("objs") && !jResultObject.isNull("curPage"))
		{
			try
			{
				JSONArray jArray = jResultObject.getJSONArray("objs");
				int arayCount = jArray.length();
				if(items == null)
				{
					items = new ArrayList<ShopItem>(arayCount);
				}
				if(replaceOnLoad)
				{
					items.clear();
				}

				for(int i = 0; i < arayCount; i++)
				{
					JSONObject jItem = jArray.getJSONObject(i);

					boolean exist = false;
					// An element whose "idd" equals an existing getItemId is skipped, and elements
					// without "idd" are always added. Cached ids 3 and 4 with incoming 4 and 5
					// leave 3, 4, 5.
					for(int j = 0; !exist && j < items.size(); j++)
					{
						ShopItem item = items.get(j);
						exist = !jItem.isNull("idd") && jItem.getInt("idd") == item.getItemId();
					}
					if(!exist)
					{
						items.add(ShopItemParser.parse(jItem));
					}

				}

				setPage(jResultObject.getInt("curPage"));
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

	public List<ShopItem> getItems()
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

	/**
	 * Each call starts its own thread, so two quick calls may finish in either order, and the copy
	 * started later is not sure to be the one left on disk.
	 */
	public void save()
	{
		saveAsync(this);
	}
}
