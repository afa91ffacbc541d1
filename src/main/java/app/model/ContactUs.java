/*
 * Keeps a list of contact items that starts from a file cache and can be refreshed from the
 * server. The constructor restores the cached list. refresh() fetches JSON with a GET to
 * "site/contactUsApi", and parseJson then replaces the items, stamps updateTime and saves the
 * object on a background thread. The list instance is created once and then cleared and refilled,
 * so callers holding the result of getItems() see changes in place.
 */
package app.model;

import android.os.Bundle;

import app.util.FileStore;
import app.util.PathUtil;

import com.lanlaren.huairen.net.utils.HttpUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs implements Serializable {

    private List<ContactItem> items;
    private Date updateTime;

    /**
     * Deserializing a cached ContactUs does not run this constructor, so loading the cache from
     * inside it does not recurse.
     */
    public ContactUs() {
        restoreCache();
    }

    private void parseJson(String jsonStr) {
        if (null == jsonStr) {
            return;
        }

        try {
            JSONObject json = new JSONObject(jsonStr);

            // The list is replaced only for a response with "state" 0 and a non-null "data" array.
            // Any other response leaves the current items and updateTime as they are.
            if (json == null || json.getInt("state") != 0 || json.isNull("data")) {
                return;
            }

            JSONArray array = json.getJSONArray("data");

            int count = array.length();
            ContactItem item;

            if (items != null && items.size() > 0) {
                items.clear();
            }

            for (int i = 0; i < count; i++) {
                json = array.getJSONObject(i);
                item = ContactItemParser.parseContactItem(json);

                items.add(item);
            }

            setUpdateTime(new Date());
            // Reached only after the whole array has parsed. A JSONException partway through is
            // swallowed, which leaves items partly refilled and unsaved.
            saveCache(this);
        } catch (final JSONException e) {
        }
    }

    private void saveCache(ContactUs result) {
        if (result != null) {
            Thread thread = new Thread(new ContactUsSaver(this, result));
            thread.start();
        }
    }

    private String fetchJson() {
        String jsonStr = "";

        Bundle params = new Bundle();

        try {
            jsonStr = HttpUtils.doGet("site/contactUsApi", params);
        } catch (IOException | TimeoutException e) {
        }

        return jsonStr;
    }

    private void restoreCache() {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();

        ContactUs result = loadCache();

        // A cache without an update time or an item list is ignored, and the list stays empty.
        if (result != null && result.getUpdateTime() != null && result.getItems() != null) {
            setUpdateTime(result.getUpdateTime());
            items.addAll(result.getItems());
        }
    }

    public List<ContactItem> getItems() {
        return items;
    }

    final String cacheKey() {
        return PathUtil.getCommonPath("contactUs.info");
    }

    private ContactUs loadCache() {
        ContactUs result = null;

        try {
            result = (ContactUs) FileStore.loadObject(cacheKey());
        } catch (final Exception e) {
        }

        return result;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void refresh() {
        parseJson(fetchJson());
    }
}
