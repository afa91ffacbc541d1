/*
 * Holds shop search results for one keyword, in memory only: this class neither reads nor writes a
 * file. setKeyword, which the constructor also uses, stores the keyword and empties the results
 * and page through resetItems. updateFromJson merges server results, skipping objects whose idd
 * matches a shop already held, then records curPage and the time.
 */
package app.cache;

import app.model.Shop;
import app.model.ShopParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopSearchCache implements Serializable {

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

    /**
     * 搜索关键字
     */
    public String keyword;

    /**
     * Going through setKeyword means the list exists right after construction, so updateFromJson
     * and getItems never see a null list.
     */
    public ShopSearchCache(String p) {
        setKeyword(p);
    }

    /**
     * Clears items, curPage and replaceOnUpdate but keeps updateTime, so hasCurPage is false
     * after a keyword change.
     */
    private void resetItems(){
        if (items == null)
            items = new ArrayList<Shop>();
        items.clear();
        curPage = 0;
        replaceOnUpdate = false;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setCurPage(int p) {
        curPage = p;
    }

    /**
     * Any keyword, including the current one or null, discards the held results and the page.
     */
    public void setKeyword(String p){
        keyword = p;
        resetItems();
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
        // Both objs and curPage must be present and non-null; otherwise the results stay unchanged
        // and false is returned.
        if (p == null || p.isNull("objs") || p.isNull("curPage"))
            return false;
        try {
            JSONArray items1 = p.getJSONArray("objs");
            int count = items1.length();
            if (items == null)
                items = new ArrayList<>(count);
            if (this.replaceOnUpdate)
                items.clear();
            for (int i = 0; i <= count - 1; i++) {
                JSONObject j = items1.getJSONObject(i);
                // 检查是否存在，存在的的话就不再添加
                boolean exists = false;
                int n = 0;
                // For example, an incoming idd of 5 against held ids 2, 5 and 9 stops the scan at
                // 5 and the object is skipped. An object with no idd is always added.
                while (!exists && n < items.size()) {
                    Shop s = items.get(n);
                    // A non-numeric idd makes getInt throw. The update then returns false and
                    // keeps the shops already added.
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
            setCurPage(p.getInt("curPage"));
            Date utime = new Date();
            setUpdateTime(utime);
            // There is no save step, so results last only as long as this object does.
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
     * Turns false after every keyword change, because resetItems sets curPage to 0.
     */
    public boolean hasCurPage(){return curPage > 0;}
}
