/*
 * Keeps the list of welfare orders for one welfare id, mirrored to a file whose name holds that
 * id. The constructor sets the id before calling load, because getFileName reads it.
 * updateFromJson appends orders parsed from a server response, records fromId and the time, and
 * then starts a WelfareReservedSaver thread with a copy of this object. welfareId is private and
 * is written only in the constructors, so every save for an instance goes to the same file.
 */
package app.cache;

import app.model.WelfareOrder;
import app.model.WelfareOrderParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelfareReservedCache  implements Serializable {

    /**
     * 缓存更新的时间
     */
    private Date updateTime;

    /**
     * 缓存的实质内容，列表对象
     */
    private List<WelfareOrder> items;

    /**
     * 缓存数据的起始id（服务端数据起始id）
     */
    private int fromId;

    /**
     * 更新时是否先清空缓存中的老数据
     */
    public boolean replaceOnUpdate;

    public boolean ready = false;

    private int welfareId;

    /**
     * Assigning the id before load matters; with the default 0 the file read would be
     * welfaremyreserved_0.info.
     */
    public WelfareReservedCache(int id) {
        welfareId = id;
        load();
    }

    // A copy for the background save, so the writer never sees the live list change.
    private WelfareReservedCache(WelfareReservedCache src) {
        updateTime = src.updateTime;
        items = src.items == null ? null : new ArrayList<WelfareOrder>(src.items);
        fromId = src.fromId;
        replaceOnUpdate = src.replaceOnUpdate;
        ready = src.ready;
        welfareId = src.welfareId;
    }

    // 异步存储本地磁盘
    private void saveAsync(WelfareReservedCache p) {
        if (p != null) {
            // The copy is made before the thread starts, so later changes to the list are not
            // included in this save.
            new Thread(new WelfareReservedSaver(this, new WelfareReservedCache(p))).start();
        }
    }

    // 从本地磁盘加载
    private void load() {
        // Emptied in place before reading, so an unusable file leaves no stale orders.
        if (items == null)
            items = new ArrayList<>();
        items.clear();

        // Only a stored object with both a time and a list is copied in.
        WelfareReservedCache p = readCache();
        // 磁盘中存储的信息有效，则赋值
        if (p != null && p.getUpdateTime() != null && p.getItems() != null) {
            setUpdateTime(p.getUpdateTime());
            setFromId(p.getFromId());
            items.addAll(p.getItems());
        }
        // Loading leaves replaceOnUpdate false.
        replaceOnUpdate = false;
    }

    /**
     * 本地存储的文件名
     *
     * @return String
     */
    final String getFileName() {
        // For welfare id 42 this gives welfaremyreserved_42.info.
        return PathUtil.getUserPath("welfaremyreserved_" + welfareId + ".info");
    }

    // 处理异常
    private WelfareReservedCache readCache() {
        WelfareReservedCache p = null;
        try {
            // Exceptions from the read or the cast are caught and become null.
            p = (WelfareReservedCache) FileStore.loadObject(getFileName());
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
        // Both objs and fromId must be non-null, or false is returned with no change.
        if (p == null || p.isNull("objs") || p.isNull("fromId"))
            return false;
        try {
            JSONArray items1 = p.getJSONArray("objs");
            int count = items1.length();
            if (items == null)
                items = new ArrayList<>(count);
            // Old orders are cleared before parsing. A JSONException partway through leaves only
            // the orders parsed so far, with no save.
            if (this.replaceOnUpdate)
                items.clear();
            // Orders are appended without a duplicate check. An empty array still advances fromId
            // and the time and saves.
            for (int i = 0; i <= count - 1; i++) {
                WelfareOrder obj1 = WelfareOrderParser.parse(items1.getJSONObject(i));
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

    public List<WelfareOrder> getItems() {
        return items;
    }

    public int getFromId() {
        return fromId;
    }

    /**
     * Zero or negative means no fromId is stored.
     */
    public boolean hasFromId() {
        return fromId > 0;
    }

}
