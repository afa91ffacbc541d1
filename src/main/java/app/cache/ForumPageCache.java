/*
 * Keeps one page of forum posts in memory and mirrors it to a file. The file name is built from
 * six key fields, so each mix of category, order, filter, view, forum and section has its own
 * stored list. Both constructors set the keys and then call loadCache, which fills items, curPage,
 * updateTime and mainForum from the stored copy; setters that change a key reload the same way.
 * updateFromJson merges a server response into items and then saves through saveAsync, and
 * removeItem saves the same way after deleting one post.
 */
package app.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ForumPost;
import app.model.ForumPostParser;
import app.util.FileStore;
import app.util.PathUtil;

public class ForumPageCache implements Serializable {

    public boolean loaded = false;

    /**
     * Leaves forumId and sectionId at their default 0, so the file name ends in "_0_0.info".
     */
    public ForumPageCache(int categoryId, int orderType, int filterType, int viewType){
        this.categoryId = categoryId;
        this.orderType = orderType;
        this.filterType = filterType;
        this.viewType = viewType;

        // Must run after the key fields are assigned, because cacheFileName reads all six of them.
        loadCache();
    }

    public int forumId;
    public int sectionId;
    public int categoryId;
    public int orderType;
    public int filterType;
    public int viewType;

    /**
     * Zeroes the four list options, so the file name starts with "forums0_0_0_0_".
     */
    public ForumPageCache(int forumId, int sectionId){
        this.forumId = forumId;
        this.sectionId = sectionId;
        this.categoryId = 0;
        this.orderType = 0;
        this.filterType = 0;
        this.viewType = 0;

        loadCache();
    }

    /**
     * Every call starts its own thread, and a null copy skips the save.
     */
    private void saveAsync(ForumPageCache copy) {
        if(copy==null){
            return;
        }

        new Thread(new ForumPageCacheSaver(this, copy)).start();
    }

    /**
     * Reuses the existing list object, so a caller holding the list from getItems sees it emptied
     * and refilled rather than replaced.
     */
    private void loadCache(){
        if(items==null){
            items = new ArrayList<>();
        }
        items.clear();

        ForumPageCache copy = readCache();
        // For a missing or unreadable file, or one without update time or items, items stay empty
        // and update time and page are reset; mainForum belongs to the topic and stays.
        if(copy!=null && copy.getUpdateTime()!=null && copy.getItems()!=null){
            this.setUpdateTime(copy.getUpdateTime());
            this.setCurPage(copy.getCurPage());
            items.addAll(copy.getItems());
            mainForum = copy.mainForum;
        }else{
            this.setUpdateTime(null);
            this.setCurPage(0);
        }

        // After a load, the next updateFromJson appends to the loaded items instead of replacing
        // them.
        needsRefresh = false;
    }

    final String cacheFileName() {
        // Example: categoryId 3, orderType 1 and all other keys 0 give "forums3_1_0_0_0_0.info",
        // which is then passed to PathUtil.getCommonPath.
        return PathUtil.getCommonPath( "forums" + categoryId + "_" + orderType + "_" + filterType + "_" + viewType + "_" + forumId + "_" + sectionId + ".info" );
    }

    private ForumPageCache readCache() {
        ForumPageCache copy = null;
        try {
            // Any failure, including a missing file or a stored object of another class, leaves
            // copy null, and loadCache treats that as no cache.
            copy = (ForumPageCache) FileStore.loadObject(cacheFileName());
        } catch (Exception e) {}

        return copy;
    }

    public ForumPost mainForum;
    private Date updateTime;

    public Date getUpdateTime() {
        return updateTime;
    }

    private List<ForumPost> items;
    private int curPage;

    public void setCurPage(int curPage){ this.curPage = curPage; }

    /**
     * Changing a key switches to another file, so the current items are replaced by those stored
     * for the new key.
     */
    public void setCategoryAndFilter(int categoryId, int filterType) {
        this.categoryId = categoryId;
        this.filterType = filterType;
        loadCache();
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * When true, the next updateFromJson clears items before merging; loadCache resets it to
     * false.
     */
    public boolean needsRefresh;
    public boolean updateFromJson(JSONObject dataJson){
        boolean ret =true;
        // A response without "objs" or "curPage" returns false and leaves the cache untouched;
        // "mf" is optional.
        if(dataJson ==null || dataJson.isNull("objs") || dataJson.isNull("curPage")){
            ret = false;
        }else{
            try {
                if(!dataJson.isNull("mf"))
                mainForum = ForumPostParser.parseForumPost(dataJson.getJSONObject("mf"));

                JSONArray objects = dataJson.getJSONArray("objs");
                int forumCount = objects.length();
                //确保items非空
                if(items==null){
                    items = new ArrayList<>(forumCount);
                }
                if(needsRefresh) {
                    items.clear();
                }

                for(int i=0;i<forumCount;i++){
                    JSONObject obj = objects.getJSONObject(i);
                    boolean f = false;
                    // A post is skipped when its "idd" matches an item already held, including
                    // items added earlier in this loop; objects without "idd" are always added.
                    // Example: held ids 5 and 7 plus incoming idd 7 and 9 leave 5, 7 and 9.
                    for(int j=0;(!f) &&j<items.size();j++){
                        ForumPost tb = items.get(j);
                        f= (!obj.isNull("idd")&&obj.getInt("idd")== tb.getId());
                    }
                    if(!f) {
                        items.add(ForumPostParser.parseForumPost(obj));
                    }
                }
                // curPage and updateTime change only after every object has been parsed, so a
                // JSONException leaves both as they were.
                this.setCurPage(dataJson.getInt("curPage"));

                this.setUpdateTime(new Date());

                saveAsync(this);
            }catch (JSONException e){
                ret = false;
            }
        }


        return ret;
    }

    public List<ForumPost> getItems() {
        return items;
    }

    public void removeItem(int postIdv) {
        for(ForumPost fp:items){
            if(fp.getId()==postIdv){
                // Leaving the loop right after remove stops the for-each iterator from advancing
                // over a changed list, which would throw ConcurrentModificationException. Only the
                // first match is removed, and nothing is saved when no post matches.
                items.remove(fp);
                saveAsync(this);
                break;
            }
        }
    }

    public int getCurPage() {
        return curPage;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
        loadCache();
    }

    /**
     * loadCache sets curPage to 0 when no usable file exists, so false means no page has been
     * fetched or stored.
     */
    public boolean hasPage() {
        return curPage > 0;
    }
}
