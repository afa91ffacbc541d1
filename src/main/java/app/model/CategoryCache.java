/*
 * Keeps one shared, serializable list of category trees and stores it in a cache file so it can be
 * restored later. getInstance builds the single instance on first use, and that constructor
 * restores the list from the file when one can be read. parseCategories replaces the list with
 * trees built by the recursive parseCategory. It then hands the whole object to a new thread that
 * writes it out, so the file follows the latest parse.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.FileStore;
import app.util.PathUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  category memory cache
 *
 */
public class CategoryCache implements Serializable {

    // private instance
    private static CategoryCache instance;
    // cache
    private List<CategoryNode> categories;
    /**
     * Leaves categories null and reads no file.
     */
    public CategoryCache() {
    }
    /**
     * When isNeedInit is true, copies the list from a saved cache. A missing or unreadable file,
     * or a saved object whose list is null, leaves categories null.
     */
    public CategoryCache(boolean isNeedInit) {
        if (isNeedInit) {
            CategoryCache cache = loadFromCache();
            if (cache != null && cache.getCategories() != null)
                setCategories(cache.getCategories());
        }
    }

    /**
     * Synchronized so that two threads calling at once cannot each build and load a separate
     * instance; every later call returns the same object.
     */
    public static synchronized CategoryCache getInstance() {
        if (instance == null) {
            // 初始化，单例线程(同步方法)
            instance = new CategoryCache(true);
        }
        return instance;
    }

    // save to file
    private static void saveInBackground(CategoryCache wc) {
        // A null argument starts no thread. The write runs on its own thread, so the caller
        // returns before the file is written.
        if (wc != null)
            new Thread(new CategorySaveTask(wc)).start();

    }

    // load from file
    private static CategoryCache loadFromCache() {
        CategoryCache categoryCache = null;
        // Any failure while reading or casting the stored object is swallowed and becomes a null
        // result, which the constructor treats as no cache.
        try {
            categoryCache = (CategoryCache) FileStore.loadObject(getCacheFileName());
        } catch (Exception e) {
            // ignored
        }
        return categoryCache;
    }

    // get FileName
    static String getCacheFileName() {
        // Loading and saving both call this, so they use the same path.
        return PathUtil.getPath("wisedealusedgoodscate", PathUtil.TYPE_GET_FILE_FROM_CACHE, true);
    }

    // parseCategory
    public CategoryNode parseCategory(JSONObject json_category) throws JSONException {
        CategoryNode category = new CategoryNode();
        category.setId(JsonOpt.optInt(json_category, "idd"));
        category.setParentId(JsonOpt.optInt(json_category, "pCategoryId"));
        category.setPosition(JsonOpt.optInt(json_category, "position"));
        category.setTitle(JsonOpt.optString(json_category, "title"));

        // Every node gets a non-null child list, empty when children is absent or JSON null. The
        // recursion below builds the whole subtree depth first, keeping the array order.
        List<CategoryNode> categories = new ArrayList<>();
        // children
        if (!json_category.isNull("children")) {
            JSONArray json_categories2 = json_category.getJSONArray("children");
            int count = json_categories2.length();
            for (int i = 0; i < count; i++) {
                JSONObject json_category2 = json_categories2.getJSONObject(i);
                CategoryNode category2 = parseCategory(json_category2);
                categories.add(category2);
            }
        }
        category.setChildren(categories);
        return category;
    }

    // set categories
    public void setCategories(List<CategoryNode> categories) {
        this.categories = categories;
    }

    /**
     *  parse categories and save them in background
     * @param json_categories JSONArray
     */
    public void parseCategories(JSONArray json_categories) {
            // A null or empty array does nothing: the current list stays and nothing is saved.
            if (json_categories != null && json_categories.length() != 0) {
                try {
                    int count = json_categories.length();
                    // The list is replaced before the loop. If an entry fails to parse, the list
                    // keeps only the nodes parsed before it, and that list is still saved.
                    categories = new ArrayList<>(count);

                    for (int i = 0; i < count; i++) {
                        JSONObject json_category = json_categories.getJSONObject(i);
                        CategoryNode category = parseCategory(json_category);
                        categories.add(category);
                    }
                }catch (JSONException e){
                    // ignored
                }

                // The thread is given this object itself, not a snapshot of its list.
                saveInBackground(this);
            }
    }

    // get Categories
    public List<CategoryNode> getCategories() {
        return categories;
    }

}
