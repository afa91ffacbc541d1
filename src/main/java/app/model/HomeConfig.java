/*
 * Keeps one process-wide home configuration that getInstance builds lazily from the saved file and
 * that every caller then shares. updateFromJson refreshes the banner and menu lists in place and
 * records the server's newest id for each section. The setXxxMark methods record what a section
 * last showed, and hasNew compares the two. Every change ends in save, which starts a new thread
 * running HomeConfigSaver to write the whole object to getFileName. The getters hand out the live
 * lists, so those list objects stay valid across refreshes.
 */
package app.model;

import app.util.FileStore;
import app.util.PathUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared home configuration: the banners and menus the server gives, plus the local marks
 * (the newest item id a section showed, and whether chat has unread messages) that the home screen
 * compares for its "new" badges. It is loaded from a file on first use and written back after
 * every change.
 */
public class HomeConfig implements Serializable {

    /**
     * Set on the first getInstance call and never reassigned, so every later call returns the same
     * object.
     */
    private static HomeConfig instance;

    private List<MenuItem> headerBanners;
    private List<MenuItem> sideBanners;
    private List<MenuItem> bottomBanners;
    private List<MenuItem> sideMenus;
    private List<MenuItem> bottomMenus;

    /**
     * Each mark holds the newest item id its section last showed, and all start at 0 when no saved
     * file could be loaded.
     */
    private int homeMark;
    private int clothingMark;
    private int decorationMark;
    private int businessMark;
    private int guestbookMark;
    private int chatMark;
    private int outdoorMark;
    private int secondHandMark;
    private int rentalMark;
    private int jobMark;
    private int carpoolMark;
    /**
     * Changed only by updateGoudaFlag and carried across restarts through the saved file.
     */
    private boolean goudaFlag;
    /** The newest item id the server has for each section, keyed as the marks ("chat", "job"...). */
    private HashMap<String, Integer> latestIds;

    /**
     * Any failure while loading is swallowed and the configuration then starts empty.
     */
    private HomeConfig() {
        // The loaded copy only supplies values; this new object, not the loaded one, becomes the
        // instance.
        HomeConfig saved = load();
        if (saved != null) {
            headerBanners = saved.headerBanners;
            sideBanners = saved.sideBanners;
            bottomBanners = saved.bottomBanners;
            sideMenus = saved.sideMenus;
            bottomMenus = saved.bottomMenus;
            homeMark = saved.homeMark;
            clothingMark = saved.clothingMark;
            decorationMark = saved.decorationMark;
            businessMark = saved.businessMark;
            guestbookMark = saved.guestbookMark;
            chatMark = saved.chatMark;
            outdoorMark = saved.outdoorMark;
            secondHandMark = saved.secondHandMark;
            rentalMark = saved.rentalMark;
            jobMark = saved.jobMark;
            carpoolMark = saved.carpoolMark;
            goudaFlag = saved.goudaFlag;
            latestIds = saved.latestIds;
        }
        // Keeps every list non-null, so callers can ask size() without a check.
        if (headerBanners == null) {
            headerBanners = new ArrayList<MenuItem>();
        }
        if (sideBanners == null) {
            sideBanners = new ArrayList<MenuItem>();
        }
        if (bottomBanners == null) {
            bottomBanners = new ArrayList<MenuItem>();
        }
        if (sideMenus == null) {
            sideMenus = new ArrayList<MenuItem>();
        }
        if (bottomMenus == null) {
            bottomMenus = new ArrayList<MenuItem>();
        }
        if (latestIds == null) {
            latestIds = new HashMap<String, Integer>();
        }
    }

    /**
     * synchronized so two threads arriving first at the same time cannot each load and build their
     * own copy.
     */
    public static synchronized HomeConfig getInstance() {
        if (instance == null) {
            instance = new HomeConfig();
        }
        return instance;
    }

    /**
     * Returns at once, and the file is written later on a new thread started for this call; a null
     * object is ignored.
     */
    private static void save(HomeConfig obj) {
        if (obj != null) {
            new Thread(new HomeConfigSaver(obj)).start();
        }
    }

    /**
     * Whatever fails here, such as a read error or saved data that is not a HomeConfig, ends as
     * null, and the constructor then starts empty.
     */
    private static HomeConfig load() {
        HomeConfig result = null;
        try {
            result = (HomeConfig) FileStore.loadObject(getFileName());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Shared with HomeConfigSaver, so loading and saving use the same path.
     */
    static String getFileName() {
        return PathUtil.getPath("wchomeconfig.info", PathUtil.TYPE_GET_FILE_FROM_SYSTEM, true);
    }

    /**
     * Reads the banner and menu lists and the sections' newest ids ("latestIds") from the server's
     * data object. A list whose key is missing or null keeps its old content. Returns false and
     * changes nothing when the data is not readable.
     */
    public boolean updateFromJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        try {
            // All five arrays are parsed before any list is replaced, so one malformed array
            // leaves every list exactly as it was.
            List<MenuItem> header = parseMenuItems(json, "headerBanners", headerBanners);
            List<MenuItem> side = parseMenuItems(json, "sideBanners", sideBanners);
            List<MenuItem> bottom = parseMenuItems(json, "bottomBanners", bottomBanners);
            List<MenuItem> sideMenuList = parseMenuItems(json, "sideMenus", sideMenus);
            List<MenuItem> bottomMenuList = parseMenuItems(json, "bottomMenus", bottomMenus);
            // The lists are filled in place, so adapters built on them see the new items after
            // notifyDataSetChanged.
            replace(headerBanners, header);
            replace(sideBanners, side);
            replace(bottomBanners, bottom);
            replace(sideMenus, sideMenuList);
            replace(bottomMenus, bottomMenuList);
            // A missing latestIds object keeps the old ids. A present one overwrites all eleven
            // keys, and a key it lacks is stored as 0; for example, {"job":12} sets job to 12 and
            // every other section to 0.
            JSONObject latest = json.optJSONObject("latestIds");
            if (latest != null) {
                for (String key : new String[] {"home", "clothing", "decoration", "business", "guestbook",
                        "chat", "outdoor", "secondHand", "rental", "job", "carpool"}) {
                    latestIds.put(key, JsonOpt.optInt(latest, key));
                }
            }
        } catch (JSONException e) {
            return false;
        }
        // Reached only when parsing succeeded, so a false return writes nothing to the file.
        save(this);
        return true;
    }

    /**
     * Skipped when parseMenuItems handed back the target itself for a null key, because clearing
     * would then empty the very list that addAll copies from.
     */
    private static void replace(List<MenuItem> target, List<MenuItem> items) {
        if (target != items) {
            target.clear();
            target.addAll(items);
        }
    }

    private static List<MenuItem> parseMenuItems(JSONObject json, String key, List<MenuItem> old)
            throws JSONException {
        // isNull is true both for a missing key and for JSON null, so either one keeps the old
        // list; a value that is not an array makes getJSONArray throw.
        if (json.isNull(key)) {
            return old;
        }
        JSONArray array = json.getJSONArray(key);
        List<MenuItem> items = new ArrayList<MenuItem>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an element is not an object, which fails the whole update.
            JSONObject itemJson = array.getJSONObject(i);
            MenuItem item = new MenuItem();
            item.setTypeId(JsonOpt.optInt(itemJson, "typeId"));
            item.setKind(JsonOpt.optInt(itemJson, "kind"));
            item.setTitle(JsonOpt.optString(itemJson, "title"));
            item.setImageUrl(JsonOpt.optString(itemJson, "imageUrl"));
            item.setWebUrl(JsonOpt.optString(itemJson, "webUrl"));
            items.add(item);
        }
        return items;
    }

    public List<MenuItem> getHeaderBanners() {
        return headerBanners;
    }

    public boolean hasHeaderBanners() {
        return headerBanners.size() > 0;
    }

    public List<MenuItem> getSideBanners() {
        return sideBanners;
    }

    public boolean hasSideBanners() {
        return sideBanners.size() > 0;
    }

    public List<MenuItem> getBottomBanners() {
        return bottomBanners;
    }

    public List<MenuItem> getSideMenus() {
        return sideMenus;
    }

    public List<MenuItem> getBottomMenus() {
        return bottomMenus;
    }

    /**
     * Callers pass the newest id the section has now shown, which makes hasNew false until
     * latestIds brings a larger one; like every setter here, it saves at once.
     */
    public void setHomeMark(int latestId) {
        homeMark = latestId;
        save(this);
    }

    public void setClothingMark(int latestId) {
        clothingMark = latestId;
        save(this);
    }

    public void setDecorationMark(int latestId) {
        decorationMark = latestId;
        save(this);
    }

    public void setBusinessMark(int latestId) {
        businessMark = latestId;
        save(this);
    }

    public void setGuestbookMark(int latestId) {
        guestbookMark = latestId;
        save(this);
    }

    public void setChatMark(int latestId) {
        chatMark = latestId;
        save(this);
    }

    public void setOutdoorMark(int latestId) {
        outdoorMark = latestId;
        save(this);
    }

    public void setSecondHandMark(int latestId) {
        secondHandMark = latestId;
        save(this);
    }

    public void setRentalMark(int latestId) {
        rentalMark = latestId;
        save(this);
    }

    public void setJobMark(int latestId) {
        jobMark = latestId;
        save(this);
    }

    public void setCarpoolMark(int latestId) {
        carpoolMark = latestId;
        save(this);
    }

    /**
     * true while the server's newest id for the section is greater than the mark the section
     * last stored.
     */
    public boolean hasNew(String section) {
        // latest is null for a section the server never sent, and that counts as nothing new.
        Integer latest = latestIds.get(section);
        int mark;
        switch (section) {
            case "home": mark = homeMark; break;
            case "clothing": mark = clothingMark; break;
            case "decoration": mark = decorationMark; break;
            case "business": mark = businessMark; break;
            case "guestbook": mark = guestbookMark; break;
            case "chat": mark = chatMark; break;
            case "outdoor": mark = outdoorMark; break;
            case "secondHand": mark = secondHandMark; break;
            case "rental": mark = rentalMark; break;
            case "job": mark = jobMark; break;
            // Every name not listed above, including unknown ones, is compared with carpoolMark.
            default: mark = carpoolMark; break;
        }
        // Example: latestIds chat 15 with chatMark 12 gives true, and after setChatMark(15) it
        // gives false.
        return latest != null && latest > mark;
    }

    /**
     * true while chat has unread messages.
     */
    public void updateGoudaFlag(boolean hasUnread) {
        // Saved even when the value is unchanged, as every setter here does.
        goudaFlag = hasUnread;
        save(this);
    }
}
