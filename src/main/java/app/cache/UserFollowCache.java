/*
 * Keeps the list of user records for one userId and followType, mirrored to a file whose name
 * contains both values. The constructor sets those two fields before calling load, because
 * getFileName reads them to find the file. updateFromJson appends parsed records from a server
 * response, stores fromId and the time, and starts a UserFollowSaver thread with a copy. The copy
 * also carries userId and followType.
 */
package app.cache;

import app.model.UserRecord;
import app.model.UserRecordParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowCache implements Serializable {

    /**
     * 缓存更新的时间
     */
    private Date updateTime;

    /**
     * 缓存的实质内容，列表对象
     */
    private List<UserRecord> items;

    /**
     * 缓存数据的起始id（服务端数据起始id）
     */
    private int fromId;

    /**
     * 更新时是否先清空缓存中的老数据
     */
    public boolean replaceOnUpdate;

    public boolean ready = false;

    public int userId;

    public int followType;

    /**
     * userId and followType must be assigned before load. With their default zeros, load would
     * read the file named userfollows0_0.info instead.
     */
    public UserFollowCache(int userId, int type) {
        this.userId = userId;
        this.followType = type;
        load();
    }

    // A copy for the background save, so the writer never sees the live list change.
    private UserFollowCache(UserFollowCache src) {
        updateTime = src.updateTime;
        items = src.items == null ? null : new ArrayList<>(src.items);
        fromId = src.fromId;
        replaceOnUpdate = src.replaceOnUpdate;
        ready = src.ready;
        userId = src.userId;
        followType = src.followType;
    }

    // 异步存储本地磁盘
    private void saveAsync(UserFollowCache p) {
        if (p != null) {
            // The snapshot is made before the thread starts. Later changes to this cache's list do
            // not reach the write.
            new Thread(new UserFollowSaver(this, new UserFollowCache(p))).start();
        }
    }

    // 从本地磁盘加载
    private void load() {
        // The list is emptied in place before reading, so a failed read leaves an empty list
        // rather than stale entries.
        if (items == null)
            items = new ArrayList<>();
        items.clear();

        // Stored values are copied only when the file yields an object with both an update time
        // and a list.
        UserFollowCache p = readCache();
        // 磁盘中存储的信息有效，则赋值
        if (p != null && p.getUpdateTime() != null && p.getItems() != null) {
            setUpdateTime(p.getUpdateTime());
            setFromId(p.getFromId());
            items.addAll(p.getItems());
        }
        // Loading resets to append mode, so a replacing refresh needs replaceOnUpdate set again
        // afterwards.
        replaceOnUpdate = false;
    }

    /**
     * 本地存储的文件名
     *
     * @return String
     */
    final String getFileName() {
        // For userId 12 and followType 3 this gives userfollows12_3.info. Because the saver calls
        // this when it runs, changing either public field changes where later saves go.
        return PathUtil.getCommonPath("userfollows" + userId + "_" + followType + ".info");
    }

    // 处理异常
    private UserFollowCache readCache() {
        UserFollowCache p = null;
        try {
            // Exceptions from reading or from the cast are caught and become null.
            p = (UserFollowCache) FileStore.loadObject(getFileName());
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
        // Both objs and fromId must be present and non-null, or the method returns false without
        // changing anything.
        if (p == null || p.isNull("objs") || p.isNull("fromId"))
            return false;
        try {
            JSONArray items1 = p.getJSONArray("objs");
            int count = items1.length();
            if (items == null)
                items = new ArrayList<>(count);
            // If a later record fails to parse, the cleared list keeps only what was added before
            // the failure, and nothing is saved.
            if (this.replaceOnUpdate)
                items.clear();
            // Records are appended in response order with no duplicate check. An empty array still
            // updates fromId and the time and saves.
            for (int i = 0; i <= count - 1; i++) {
                UserRecord obj1 = UserRecordParser.parseUserRecord(items1.getJSONObject(i));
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

    public List<UserRecord> getItems() {
        return items;
    }

    public int getFromId() {
        return fromId;
    }

    /**
     * Both 0, the value a new instance has without a usable file, and negative values count as
     * having no fromId.
     */
    public boolean hasFromId() {
        return fromId > 0;
    }
}
