/*
 * Holds in-memory YellowPage results for one query string, merged page by page while skipping ids
 * already held. Nothing is read from or written to a file. setQuery stores a new query and empties
 * the list. The constructor goes through setQuery, so each instance starts with an empty list.
 */
package app.cache;

import app.model.YellowPage;
import app.model.YellowPageParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryCache implements Serializable {

    private Date updatedAt;
    private List<YellowPage> items;
    /**
     * Page value from the last response; hasMore is true only while it is above zero.
     */
    private int curPage;
    public boolean clearOnUpdate;
    public boolean locked = false;
    public String query;

    private void reset() {
        if (items == null) {
            items = new ArrayList<YellowPage>();
        }

        items.clear();
        clearOnUpdate = false;
    }

    public QueryCache(String query) {

        setQuery(query);
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Changing the query also discards every held result, because reset clears the list.
     */
    public void setQuery(String query) {

        this.query = query;
        reset();
    }

    public boolean fromJson(JSONObject json) {

        boolean ret = true;
        // Needs non-null "objs" and "curPage"; otherwise false is returned with nothing changed.
        if (json != null && !json.isNull("objs") && !json.isNull("curPage")) {
            try {
                JSONArray itemArray = json.getJSONArray("objs");
                int numArticles = itemArray.length();
                if (items == null) {
                    items = new ArrayList<YellowPage>(numArticles);
                }
                if (clearOnUpdate) {
                    items.clear();
                }
                for (int i = 0; i < numArticles; i++) {
                    JSONObject tempageJson = itemArray.getJSONObject(i);
                    boolean found = false;
                    int index = 0;
                    // Repeats inside one response are caught too, because earlier elements of this
                    // batch are already in the list. Example: with ids 2 and 3 held, incoming 3
                    // and 5 add only 5.
                    while (!found && index < items.size()) { // skip entries already in the list
                        YellowPage item = items.get(index);
                        // Having no "idd" means no match, so such elements are always added.
                        found = (!tempageJson.isNull("idd") && tempageJson.getInt("idd") == item.getId());
                        index++;
                    }
                    if (!found) {
                        YellowPage item = YellowPageParser.parse(tempageJson);
                        items.add(item);
                    }
                }
                // Skipped on a JSONException; items parsed before it remain and false is returned.
                setCurPage(json.getInt("curPage"));
                setUpdatedAt(new Date());
            } catch (JSONException e) {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public List<YellowPage> getItems() {
        return items;
    }

    public int getCurPage() {
        return curPage;
    }

    public boolean hasMore() {
        boolean ret = curPage > 0;
        return ret;
    }
}
