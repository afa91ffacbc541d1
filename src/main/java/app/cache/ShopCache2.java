/*
 * Keeps a list of shops in memory, backed by a file, and tracks the last server page loaded. The
 * constructor calls load, which empties the list and refills it from readCache. updateFromJson
 * merges a server response into the list, skipping any object whose idd matches a shop already
 * held, then stores curPage and the time. It then starts a ShopSaver thread with a copy of the
 * object. load is public, so a caller can also reread the file later, which first drops the
 * entries held in memory.
 */
package app.cache;

import app.model.Shop;
import app.model.ShopParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCache2 implements Serializable {

    /**
     * 缓存更新的时间
     */
    private Date updateTime;

    /**
     * 缓存的实质内容，列表对象
     */
    private List<Shop> items;

    /**
     * 缓存数据的当前页码（服务端数据当前页）
     */
    private int curPage;

    /**
     * 更新时是否先清空缓存中的老数据
     */
    public boolean replaceOnUpdate;

    public boolean ready = false;

    public ShopCache2() {
        load();
    }

    // A copy for the background save, so the writer never sees the live list change.
    private ShopCache2(ShopCache2 src) {
        updateTime = src.updateTime;
        items = src.items == null ? null : new ArrayList<Shop>(src.items);
        curPage = src.curPage;
        replaceOnUpdate = src.replaceOnUpdate;
        ready = src.ready;
    }

    // 异步存储本地磁盘
    private void saveAsync(ShopCache2 p) {
        if (p != null) {
            // The snapshot is taken here, on the caller's thread. The writer therefore sees the
            // list as it was when this call was made.
            new Thread(new ShopSaver(this, new ShopCache2(p))).start();
        }
    }

    /**
     * 本地存储的文件名
     *
     * @return String
     */
    final String getFileName() {
        return PathUtil.getUserPath("myshops.info");
    }

    // 处理异常
    private ShopCache2 readCache() {
        ShopCache2 p = null;
        try {
            // Any exception while reading or casting is swallowed and results in null, which load
            // then treats as no stored data.
            p = (ShopCache2) FileStore.loadObject(getFileName());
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

    public void setCurPage(int p) {
        curPage = p;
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
        // A response without objs or curPage, or with either one null, leaves the cache as it was
        // and returns false.
        if (p == null || p.isNull("objs") || p.isNull("curPage"))
            return false;
        try {
            JSONArray items1 = p.getJSONArray("objs");
            int count = items1.length();
            if (items == null)
                items = new ArrayList<>(count);
            // With replaceOnUpdate set, the held shops are dropped before the new ones are merged,
            // so the duplicate scan below only compares against this response.
            if (this.replaceOnUpdate)
                items.clear();
            for (int i = 0; i <= count - 1; i++) {
                JSONObject j = items1.getJSONObject(i);
                // 检查是否存在，存在的的话就不再添加
                boolean exists = false;
                int n = 0;
                // The scan stops at the first match. For example, idd 7 checked against held ids 3
                // and 7 matches at the second entry, and the object is skipped. An object with no
                // idd never matches and is always parsed and added.
                while (!exists && n < items.size()) {
                    Shop s = items.get(n);
                    // getInt throws JSONException when idd is not a number. That ends the update
                    // with false, keeps the shops already added in this call, and saves nothing.
                    if (!j.isNull("idd") && j.getInt("idd") == s.getId())
                        exists = true;
                    n++;
                }
                if (!exists) {
                    // 解析数据为对象
                    Shop obj1 = ShopParser.parseShop(j);
                    items.add(obj1);
                }
            }
            // The page is recorded only after all objects are handled, so a failed update leaves
            // the previous page in place.
            setCurPage(p.getInt("curPage"));
            Date utime = new Date();
            setUpdateTime(utime);
            // 保存
            saveAsync(this);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public List<Shop> getItems() {
        return items;
    }

    public int getCurPage() {
        return curPage;
    }

    /**
     * A page of 0, the default, or any negative value means no page has been loaded yet.
     */
    public boolean hasCurPage(){return curPage > 0;}

    // 从本地磁盘加载
    public void load() {
        if (items == null)
            items = new ArrayList<Shop>();
        items.clear();

        ShopCache2 p = readCache();
        // 磁盘中存储的信息有效，则赋值
        if (p != null && p.getUpdateTime() != null && p.getItems() != null) {
            setUpdateTime(p.getUpdateTime());
            setCurPage(p.getCurPage());
            items.addAll(p.getItems());
        }
        replaceOnUpdate = false;
    }
}
