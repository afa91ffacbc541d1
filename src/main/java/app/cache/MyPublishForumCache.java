/*
 * Keeps the ForumPost entries published by one id, restored at construction from a user-path file
 * named with that id. updateFromJson appends or replaces posts from "objs" and stores "fromId" as
 * the page with the current time. removeItem drops one post by id. Both start a write of a copy on
 * a new thread.
 */
package app.cache;

import app.model.ForumPost;
import app.model.ForumPostParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPublishForumCache implements Serializable
{
	private Date updateTime;
	private List<ForumPost> items;
	private int page;
	public boolean dirty = false;
	public boolean replaceOnLoad;
	public int id;

	public MyPublishForumCache(int id)
	{
		// Set before restore, because getCachePath builds the file name from id.
		this.id = id;
		restore();
	}

	// A copy for the background save, so the writer never sees the live list change.
	private MyPublishForumCache(MyPublishForumCache src)
	{
		updateTime = src.updateTime;
		items = src.items == null ? null : new ArrayList<ForumPost>(src.items);
		page = src.page;
		dirty = src.dirty;
		replaceOnLoad = src.replaceOnLoad;
		id = src.id;
	}

	private void saveAsync(MyPublishForumCache cache)
	{
		if(cache != null)
		{
			new Thread(new MyPublishForumCacheSaver(this, new MyPublishForumCache(cache))).start();
		}
	}

	private void restore()
	{
		if(items == null)
		{
			items = new ArrayList<ForumPost>();
		}

		items.clear();

		MyPublishForumCache cache = readCache();
		// Any read failure leaves an empty list, page 0 and a null time.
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
		return PathUtil.getUserPath("mypublishforums_" + id + ".info");
	}

	private MyPublishForumCache readCache()
	{
		MyPublishForumCache cache = null;
		try
		{
			cache = (MyPublishForumCache) FileStore.loadObject(getCachePath());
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
					items = new ArrayList<ForumPost>(arayCount);
				}
				if(replaceOnLoad)
				{
					items.clear();
				}

				// There is no duplicate check, so a post that arrives twice is listed twice unless
				// replaceOnLoad cleared the list first.
				for(int i = 0; i < arayCount; i++)
				{
					items.add(ForumPostParser.parseForumPost(jArray.getJSONObject(i)));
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

	public List<ForumPost> getItems()
	{
		return items;
	}

	/**
	 * The parameter id hides the field id, so the comparison uses the argument, not the cache's
	 * own id. Only the first matching post is removed and saved, and the break ends the for-each
	 * before it touches the changed list.
	 */
	public void removeItem(int id)
	{
		for(ForumPost post : items)
		{
			if(post.getId() == id)
			{
				items.remove(post);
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
		return page > 0;
	}

}
