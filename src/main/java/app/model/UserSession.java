/*
 * Keeps the current user and the time it was last parsed, with a lazily created shared instance
 * restored from FileStore. saveResponse parses a login response, records the display name, saves
 * the session on a background SessionSaver thread and feeds the category and area lists into their
 * caches. logout drops the instance and deletes the stored path. Plain instances also serve as
 * one-off user parsers for ShopParser and ShopInquiryParser.
 */
package app.model;

import java.io.Serializable;
import java.util.Date;

import app.util.FileStore;
import app.util.Logger;
import app.util.PathUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSession implements Serializable {

    /**
     * Static, so Java serialization of a session skips it; it is read and replaced through the
     * synchronized getInstance and clearInstance.
     */
    private static UserSession instance;
    private Date lastUpdated;
    private User2 user;

    public UserSession() {
    }

    public UserSession(boolean restore) {
        if (restore) {
            UserSession cached = loadSession();
            // A cached copy is adopted only when both its time and its user are present; otherwise
            // this session stays empty and reads as logged out.
            if (cached != null && cached.getLastUpdated() != null && cached.getUser() != null) {
                setLastUpdated(cached.getLastUpdated());
                setUser(cached.getUser());
            }
        }
    }

    private static void persistAsync(UserSession session) {
        if (session != null) {
            // A new thread per call lets the caller return at once; SessionSaver writes to the
            // same storage key that loadSession reads.
            new Thread(new SessionSaver(session)).start();
        }
    }

    public static synchronized UserSession getInstance() {
        if (null == instance) {
            instance = new UserSession(true);
        }
        return instance;
    }

    public static synchronized void clearInstance() {
        if (null != instance) {
            instance = null;
        }
    }

    public static void logout() {
        clearInstance();
        Logger.info("清除用户: " + FileStore.deletePath(getStorageKey()));
    }

    private static UserSession loadSession() {
        try {
            // Any exception, such as a stored object of another type failing the cast, gives null,
            // so a restoring session stays empty.
            return (UserSession) FileStore.loadObject(getStorageKey());
        } catch (Exception ignored) {
            return null;
        }
    }

    static String getStorageKey() {
        return PathUtil.getPath("gd_magi_caoo.info", PathUtil.TYPE_GET_FILE_FROM_SYSTEM, true);
    }

    public User2 parseUser(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        setLastUpdated(new Date());
        setUser(UserParser.parseUser(json));
        return user;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void saveResponse(JSONObject json, String displayName) {
        if (json != null) {
            try {
                setLastUpdated(new Date());
                setUser(UserParser.parseUser(json));
                // UserParser never returns null for a non-null object, so user is set at this
                // point; the display name comes from the caller, not the JSON.
                user.setDisplayName(displayName);
                // Saving starts before the category and area lists are read, so a JSONException
                // there, which is caught and dropped, does not stop the save.
                persistAsync(this);

                if (json.isNull("deal_usedGoods_category") == false) {
                    JSONArray arr = json.getJSONArray("deal_usedGoods_category");
                    CategoryCache.getInstance().parseCategories(arr);
                }

                if (json.isNull("area_list") == false) {
                    JSONArray array = json.getJSONArray("area_list");
                    AreaCache.getInstance().parseAreas(array);
                }
            } catch (JSONException e) {
            }
        }
    }

    public boolean isUser(int id) {
        return isLoggedIn() && user.getId() == id;
    }

    public User2 getUser() {
        return user;
    }

    /**
     * Logged in means a user with an id above 0 and a non-null phone. isUser and getUserId both
     * build on this, so getUserId returns 0 when logged out.
     */
    public boolean isLoggedIn() {
        return user != null && user.getId() > 0 && user.getPhone() != null;
    }

    public boolean hasIdentityCode() {
        return this.user != null && this.user.getIdentityCode() != null && this.user.getIdentityCode().length() > 0;
    }

    public int getUserId() {
        return isLoggedIn() ? user.getId() : 0;
    }

    public void refresh() {
        persistAsync(this);
    }

}
