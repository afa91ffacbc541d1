/*
 * Holds a list of goods for one welfare status and type pair, backed by a file named from both,
 * and tracks the last server page loaded. The constructor goes through setIds, which stores status
 * and type and then calls load. Calling setIds later therefore switches the cache to another
 * pair's file and reloads. updateFromJson merges entries, skipping ones whose idd matches an item
 * already held, records curPage and the time, and starts a WelfareSaver thread with a copy.
 */
package app.cache;

import app.model.Goods;
import app.model.GoodsParser;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelfareCache implements Serializable {

    /**
     * 缓存更新的时间
     */
    private Date updateTime;

    /**
     * 缓存的实质内容，列表对象
     */
    private List<Goods> items;

    /**
     * 缓存数据的当前页码（服务端数据当前页）
     */
    private int curPage;

    /**
     * 更新时是否先清空缓存中的老数据
     */
    public boolean replaceOnUpdate;

    public boolean ready = false;

    public int welfareType;

    public int welfareStatus;

    /**
     * Takes status first and type second, while the file name puts type before status.
     */
    public WelfareCache(int status, int type) {
        setIds(status, type);
    }

    // A copy for the background save, so the writer never sees the live list change.
    private WelfareCache(WelfareCache src) {
        updateTime = src.updateTime;
        items = src.items == null ? null : new ArrayList<Goods>(src.items);
        curPage = src.curPage;
        replaceOnUpdate = src.replaceOnUpdate;
        ready = src.ready;
        welfareType = src.welfareType;
        welfareStatus = src.welfareStatus;
    }

    // 异步存储本地磁盘
    private void saveAsync(WelfareCache p) {
        if (p != null) {
            // The copy includes welfareType and welfareStatus, but the saver takes the file name
            // from this live object when it runs.
            new Thread(new WelfareSaver(this, new WelfareCache(p))).start();
        }
    }

    // 从本地磁盘加载
    private void load() {
        // The list is emptied in place before the stored goods are added.
        if (items == null)
            items = new ArrayList<Goods>();
        items.clear();

        // Stored goods are taken only when the file gives both a time and a list.
        WelfareCache p = readCache();
        // 磁盘中存储的信息有效，则赋值
        if (p != null && p.getUpdateTime() != null && p.getItems() != null) {
            setUpdateTime(p.getUpdateTime());
            setCurPage(p.getCurPage());
            items.addAll(p.getItems());
        }
        // Each load, including one caused by setIds, leaves replaceOnUpdate false.
        replaceOnUpdate = false;
    }

    /**
     * 本地存储的文件名
     *
     * @return String
     */
    final String getFileName() {
        // For status 1 and type 2 this gives welfares_2_1.info, because type comes first in the
        // name.
        return PathUtil.getCommonPath("welfares_" + welfareType + "_" + welfareStatus +".info");
    }

    // 处理异常
    private WelfareCache readCache() {
        WelfareCache p = null;
        try {
            // Any exception from the read or the cast is caught and becomes null.
            p = (WelfareCache) FileStore.loadObject(getFileName());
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

    /**
     * Both fields must be set before load, because getFileName reads them to pick the file.
     */
    public void setIds(int status, int type){
        welfareStatus = status;
        welfareType = type;
        load();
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
        // Requires non-null objs and curPage; otherwise false is returned and the cache is
        // unchanged.
        if (p == null || p.isNull("objs") || p.isNull("curPage"))
            return false;
        try {
            JSONArray items1 = p.getJSONArray("objs");
            int count = items1.length();
            if (items == null)
                items = new ArrayList<Goods>(count);
            // With replaceOnUpdate set, the duplicate scan below only compares against goods from
            // this same response.
            if (this.replaceOnUpdate)
                items.clear();
            for (int i = 0; i <= count - 1; i++) {
                JSONObject j = items1.getJSONObject(i);
                // 检查是否存在，存在的的话就不再添加
                boolean exists = false;
                int n = 0;
                // The scan stops at the first goods item with the same id. For example, idd 4
                // against held ids 1, 4 and 8 matches the second item and is skipped. An object
                // without idd is always added.
                while (!exists && n < items.size()) {
                    Goods s = items.get(n);
                    // A non-numeric idd makes getInt throw. The update returns false, keeps the
                    // goods added so far, and skips the save.
                    if (!j.isNull("idd") && j.getInt("idd") == s.getId())
                        exists = true;
                    n++;
                }
                if (!exists) {
                    // 解析数据为对象
                    Goods obj1 = GoodsParser.parse(j);
                    items.add(obj1);
                }
            }
            // The page and time are set only after every object is handled, then the save starts.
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

    public List<Goods> getItems() {
        return items;
    }

    public int getCurPage() {
        return curPage;
    }

    /**
     * A page of 0, which is the default, or a negative page means nothing has been loaded.
     */
    public boolean hasCurPage() {
        return curPage > 0;
    }
}
