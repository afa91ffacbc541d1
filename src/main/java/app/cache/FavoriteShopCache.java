/*
 * Keeps a list of favorite shop records in memory and mirrors it to a file. The constructor fills
 * the list from the file through load and readCache. updateFromJson adds records from a server
 * response, stores the server's fromId and the current time, then passes a copy of the whole
 * object to a FavoriteShopSaver running on a new thread. removeItem starts the same kind of save.
 * Each saver thread writes its copy to the path from getFileName.
 */
package app.cache;

import app.model.ShopRecord;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteShopCache implements Serializable {

    /**
     * 缓存更新的时间
     */
    private Date updateTime;

    /**
     * 缓存的实质内容，列表对象
     */
    private List<ShopRecord> items;

    /**
     * 缓存数据的起始id（服务端数据起始id）
     */
    private int fromId;

    /**
     * 更新时是否先清空缓存中的老数据
     */
    public boolean replaceOnUpdate;

    public boolean ready = false;

    /**
     * Loading happens during construction, so a new instance already holds any valid stored data.
     * With no usable file the list is empty, updateTime stays null and fromId stays 0.
     */
    public FavoriteShopCache() {
        load();
    }

    // A copy for the background save, so the writer never sees the live list change.
    private FavoriteShopCache(FavoriteShopCache src) {
        updateTime = src.updateTime;
        items = src.items == null ? null : new ArrayList<ShopRecord>(src.items);
        fromId = src.fromId;
        replaceOnUpdate = src.replaceOnUpdate;
        ready = src.ready;
    }

    // 异步存储本地磁盘
    private void saveAsync(FavoriteShopCache p) {
        if (p != null) {
            // The copy is built on the calling thread before the new thread starts. The saver
            // keeps this live object only to look up the file name.
            new Thread(new FavoriteShopSaver(this, new FavoriteShopCache(p))).start();
        }
    }

    // 从本地磁盘加载
    private void load() {
        // The list is created once and then emptied in place, so the same list object is reused
        // and starts clean before stored entries are added.
        if (items == null)
            items = new ArrayList<ShopRecord>();
        items.clear();

        // A stored copy counts only when it has both an update time and a list; otherwise the
        // emptied list is the only change.
        FavoriteShopCache p = readCache();
        // 磁盘中存储的信息有效，则赋值
        if (p != null && p.getUpdateTime() != null && p.getItems() != null) {
            setUpdateTime(p.getUpdateTime());
            setFromId(p.getFromId());
            items.addAll(p.getItems());
        }
        // Loading always ends in append mode, so a caller must set replaceOnUpdate again before
        // any refresh that should drop old entries.
        replaceOnUpdate = false;
    }

    /**
     * 本地存储的文件名
     *
     * @return String
     */
    final String getFileName() {
        return PathUtil.getUserPath("myfavoriteshops.info");
    }

    // 处理异常
    private FavoriteShopCache readCache() {
        FavoriteShopCache p = null;
        try {
            // Any exception from reading or from the cast is caught and gives null, and load
            // treats null like an unusable file.
            p = (FavoriteShopCache) FileStore.loadObject(getFileName());
        } catch (Exception e) {
        }
        return p;
    }


    /**
     * 就是getter，都比较简单，就不详细写javadoc了
     *
     * @return Date
     */
    public Date getUpdateTime() {
        return updateTime;
    }

    public void setFromId(int p) {
        fromId = p;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }


    /**
     * 从服务端获取json数据，解析更新当前缓存对象
     *
     * @param p JSONObject
     * @return boolean
     */
    public boolean updateFromJson(JSONObject p) {
        // Both objs and fromId must be present and non-null; otherwise nothing changes and false
        // is returned.
        if (p == null || p.isNull("objs") || p.isNull("fromId"))
            return false;
        try {
            JSONArray items1 = p.getJSONArray("objs");
            int count = items1.length();
            if (items == null)
                items = new ArrayList<ShopRecord>(count);
            // Old entries are cleared before parsing. If parsing later throws, the list keeps only
            // the records added so far, and fromId, the time and the file are left as they were.
            if (this.replaceOnUpdate)
                items.clear();
            // Every record is appended without a duplicate check. An empty objs array adds nothing
            // but still moves fromId and the time and starts a save.
            for (int i = 0; i <= count - 1; i++) {
                ShopRecord obj1 = ShopRecord.parse(items1.getJSONObject(i));
                items.add(obj1);
            }
            setFromId(p.getInt("fromId"));
            Date utime = new Date();
            setUpdateTime(utime);
            // 保存
            saveAsync(this);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public List<ShopRecord> getItems() {
        return items;
    }

    /**
     * Removes only the first record whose shop id matches, then saves; with no match nothing is
     * saved. The break directly after remove ends the for-each before its iterator steps again,
     * which could otherwise throw ConcurrentModificationException.
     */
    public void removeItem(int shopId){
        for(ShopRecord r : items){
            if(r.getShopId() == shopId){
                items.remove(r);
                saveAsync(this);
                break;
            }
        }
    }

    public int getFromId() {
        return fromId;
    }

    /**
     * Both 0, the default before any load or update, and negative values count as having no
     * fromId.
     */
    public boolean hasFromId() {
        return fromId > 0;
    }
}
