/*
 * Caches the home feed as two lists, a hot list of Post2 and a main list of ClubActivity, restored
 * from a common-path file when built. updateFromJson refreshes the hot list from "hc" and merges
 * "objs" into the main list, skipping ids already present. It then stores "curPage" as the page
 * with the current time and writes a copy on a new thread. The two lists change independently, and
 * only the main list follows replaceOnLoad.
 */
package app.cache;

import app.model.ClubActivity;
import app.model.ClubActivityParser;
import app.model.GroupJsonParser;
import app.model.Post2;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeEventCache implements Serializable {
    public boolean replaceOnLoad;
    private Date updateTime;
    private List<Post2> hotPosts;
    private List<ClubActivity> posts;
    private int page;
    public boolean dirty = false;

    public HomeEventCache() {
        this.restore();
    }

    // A copy for the background save, so the writer never sees the live list change.
    private HomeEventCache(HomeEventCache src) {
        replaceOnLoad = src.replaceOnLoad;
        updateTime = src.updateTime;
        hotPosts = src.hotPosts == null ? null : new ArrayList<Post2>(src.hotPosts);
        posts = src.posts == null ? null : new ArrayList<ClubActivity>(src.posts);
        page = src.page;
        dirty = src.dirty;
    }

    private void saveAsync(HomeEventCache object) {
        if (object != null) {
            new Thread(new HomeEventCacheSaver(this, new HomeEventCache(object))).start();
        }
    }

    private void restore() {
        if (this.posts == null) {
            this.posts = new ArrayList();
        }
        this.posts.clear();
        if (this.hotPosts == null) {
            this.hotPosts = new ArrayList();
        }
        this.hotPosts.clear();
        HomeEventCache homePostCache = this.readCache();
        // Only a non-null time is needed here. Each list is restored on its own if it was saved,
        // so a file that holds posts but no hot list still restores its posts.
        if (homePostCache != null && homePostCache.getUpdateTime() != null) {
            this.setUpdateTime(homePostCache.getUpdateTime());
            this.setPage(homePostCache.getPage());
            if (homePostCache.getPosts() != null) {
                this.posts.addAll(homePostCache.getPosts());
            }
            if (homePostCache.getHotPosts() != null) {
                this.hotPosts.addAll(homePostCache.getHotPosts());
            }
        }
        this.replaceOnLoad = false;
    }

    final String getCachePath() {
        return PathUtil.getCommonPath("homeevents.info");
    }

    private HomeEventCache readCache() {
        HomeEventCache cache = null;
        try {
            cache = (HomeEventCache)FileStore.loadObject(this.getCachePath());
        }
        catch (Exception exception) {
            // empty catch block
        }
        return cache;
    }

    public Date getUpdateTime() {
        return this.updateTime;
    }

    public void setPage(int n) {
        this.page = n;
    }

    public void setUpdateTime(Date date) {
        this.updateTime = date;
    }

    public boolean updateFromJson(JSONObject jSONObject) {
        if (jSONObject == null || jSONObject.isNull("objs") || jSONObject.isNull("curPage")) {
            return false;
        }
        try {
            JSONArray items;
            int count;
            // The hot list is replaced only when "hc" holds at least one entry. A missing or empty
            // "hc" leaves the previous hot list as it is, whatever replaceOnLoad says.
            if (!jSONObject.isNull("hc")) {
                items = jSONObject.getJSONArray("hc");
                count = items.length();
                if (this.hotPosts == null) {
                    this.hotPosts = new ArrayList<Post2>(count);
                }
                if (count > 0) {
                    this.hotPosts.clear();
                    for (int index = 0; index < count; ++index) {
                        JSONObject item = items.getJSONObject(index);
                        this.hotPosts.add(GroupJsonParser.parseGroup(item));
                    }
                }
            }
            items = jSONObject.getJSONArray("objs");
            count = items.length();
            if (this.posts == null) {
                this.posts = new ArrayList<ClubActivity>(count);
            }
            // After this clear, the duplicate check below sees only entries added earlier in the
            // same response.
            if (this.replaceOnLoad) {
                this.posts.clear();
            }
            for (int index = 0; index < count; ++index) {
                JSONObject item = items.getJSONObject(index);
                // skip entries whose id is already cached
                int found = 0;
                // This scans the main list for the incoming "idd"; an item without "idd" never
                // matches and is always added. Example: cached ids 5 and 7 with incoming 7 and 9
                // give 5, 7, 9. Each lookup walks the whole list, so the cost grows with list size
                // times page size.
                for (int i = 0; found == 0 && i < this.posts.size(); ++i) {
                    ClubActivity clubActivity = this.posts.get(i);
                    // A non-integer "idd" makes getInt throw, which ends the update with false.
                    // Entries added before it stay in memory but are not saved.
                    boolean sameId = !item.isNull("idd") && item.getInt("idd") == clubActivity.getId();
                    found = sameId ? 1 : 0;
                }
                if (found == 0) {
                    this.posts.add(ClubActivityParser.parseClubActivity(item));
                }
            }
            this.setPage(jSONObject.getInt("curPage"));
            this.setUpdateTime(new Date());
            this.saveAsync(this);
            return true;
        }
        catch (JSONException jSONException) {
            return false;
        }
    }

    public List<Post2> getHotPosts() {
        return this.hotPosts;
    }

    public List<ClubActivity> getPosts() {
        return this.posts;
    }

    public int getPage() {
        return this.page;
    }

    /**
     * True only after a positive curPage has been stored.
     */
    public boolean hasPage() {
        return this.page > 0;
    }

}
