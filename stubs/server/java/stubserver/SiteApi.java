/*
 * Part of the stand-in for the app's HTTP backend: what the operator makes, served from the data
 * file (site/agreementApi, site/contactUsApi, site/homeConfigApi with the home banners and menus
 * and the newest id of each home section, weather/weatherApi, article/indexApi, article/viewApi,
 * pictureWord/viewApi, welfare/indexApi), and the image upload /uploadFile/uploadApi.
 */
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SiteApi {

    private static final String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
    private static final String[] HOME_LISTS = { "headerBanners", "sideBanners", "bottomBanners", "sideMenus",
            "bottomMenus" };

    private SiteApi() {
    }

    static void register(Map<String, StubServer.Api> routes) {
        routes.put("site/agreementApi", req -> Reply.ok(req.store.op.optString("agreement")));
        routes.put("site/contactUsApi", SiteApi::contactUs);
        routes.put("site/homeConfigApi", SiteApi::homeConfig);
        routes.put("weather/weatherApi", SiteApi::weather);
        routes.put("article/indexApi", SiteApi::articles);
        routes.put("article/viewApi", SiteApi::viewArticle);
        routes.put("pictureWord/viewApi", SiteApi::pictureWord);
        routes.put("welfare/indexApi", SiteApi::welfare);
        routes.put("uploadFile/uploadApi", SiteApi::upload);
    }

    private static Reply contactUs(Request req) throws Exception {
        JSONArray contacts = req.store.op.optJSONArray("contactUs");
        return Reply.ok(contacts == null ? new JSONArray() : contacts);
    }

    /**
     * The five lists HomeConfig reads; each entry has typeId, kind, title, imageUrl and webUrl.
     */
    private static Reply homeConfig(Request req) throws Exception {
        Store store = req.store;
        JSONObject config = store.op.optJSONObject("homeConfig");
        JSONObject data = new JSONObject();
        for (String key : HOME_LISTS) {
            JSONArray items = config == null ? null : config.optJSONArray(key);
            JSONArray out = new JSONArray();
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                out.put(Store.obj("typeId", item.optInt("typeId"), "kind", item.optInt("kind"),
                        "title", item.optString("title"), "imageUrl", store.abs(item.optString("imageUrl")),
                        "webUrl", store.abs(item.optString("webUrl"))));
            }
            data.put(key, out);
        }
        data.put("latestIds", latestIds(store, req.userId()));
        return Reply.ok(data);
    }

    /**
     * The newest idd each home section's list shows, keyed as HomeConfig's marks: the welfare of
     * kind 1 and 2, the articles, the comments addressed to the viewer and the unpinned deals of
     * each kind; for the recommended goods, the forum topics and the events, whose lists store
     * their first row's id as the mark, the id listed first.
     */
    private static JSONObject latestIds(Store store, int viewer) throws JSONException {
        List<JSONObject> welfare = new ArrayList<JSONObject>();
        JSONArray array = store.op.optJSONArray("welfare");
        for (int i = 0; array != null && i < array.length(); i++) {
            welfare.add(array.getJSONObject(i));
        }
        List<JSONObject> articles = new ArrayList<JSONObject>();
        array = store.op.optJSONArray("articles");
        for (int i = 0; array != null && i < array.length(); i++) {
            articles.add(array.getJSONObject(i));
        }
        List<JSONObject> events = new ArrayList<JSONObject>(store.table("event").values());
        EventApi.sortNewest(events);
        JSONObject ids = Store.obj("home", newest(welfare, w -> w.optInt("kind") == 1),
                "clothing", newest(welfare, w -> w.optInt("kind") == 2),
                "decoration", first(ItemApi.sales(store)),
                "business", newest(articles, a -> true),
                "guestbook", viewer == 0 ? 0 : newest(store.select("comment", c -> c.optInt("status") == 1
                        && c.optInt("userId") != viewer && (c.optInt("replyToUserId") == viewer
                        || (c.optInt("replyToCommentId") == 0 && c.optInt("authorId") == viewer))), c -> true),
                "chat", first(ForumApi.topics(store, 0, 0, 0)),
                "outdoor", first(events));
        String[] dealMarks = { "secondHand", "rental", "job", null, "carpool" };
        List<JSONObject> deals = store.select("deal", d -> d.optInt("status") != 6 && d.optInt("power") <= 0);
        for (int kind = 1; kind <= dealMarks.length; kind++) {
            int dealKind = kind;
            if (dealMarks[kind - 1] != null) {
                ids.put(dealMarks[kind - 1], newest(deals, d -> d.optInt("dealKind") == dealKind));
            }
        }
        return ids;
    }

    /** The idd a list shows first: its section stores that one as its mark when it is opened. */
    private static int first(List<JSONObject> rows) {
        return rows.isEmpty() ? 0 : rows.get(0).optInt("idd");
    }

    private static int newest(List<JSONObject> rows, Predicate<JSONObject> filter) {
        int newest = 0;
        for (JSONObject row : rows) {
            if (filter.test(row)) {
                newest = Math.max(newest, row.optInt("idd"));
            }
        }
        return newest;
    }

    /**
     * The current weather and the days ahead from the data file, dated from today.
     */
    private static Reply weather(Request req) throws Exception {
        JSONObject weather = req.store.op.optJSONObject("weather");
        if (weather == null) {
            throw Reply.refuse("暂无天气");
        }
        JSONObject current = Store.copy(weather.getJSONObject("current"));
        current.put("idd", 1);
        current.put("addTime", Store.now());
        JSONArray days = weather.getJSONArray("future");
        JSONArray future = new JSONArray();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = Store.copy(days.getJSONObject(i));
            LocalDate date = today.plusDays(i);
            day.put("idd", i + 1);
            day.put("weatherId", 1);
            day.put("position", i);
            day.put("day", date.format(DateTimeFormatter.ISO_LOCAL_DATE));
            day.put("week", WEEK[date.getDayOfWeek().getValue() - 1]);
            if (!day.has("lunar")) {
                day.put("lunar", "");
            }
            future.put(day);
        }
        return Reply.ok(Store.obj("weather", current, "future", future));
    }

    private static Reply articles(Request req) throws Exception {
        Store store = req.store;
        JSONArray array = store.op.optJSONArray("articles");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), row -> articleView(store, row)));
    }

    private static JSONObject articleView(Store store, JSONObject row) throws JSONException {
        int id = row.optInt("idd");
        String url = store.abs("page/article/" + id);
        int comments = store.select("comment", c -> c.optInt("moduleId") == 10 && c.optInt("objectId") == id
                && c.optInt("replyToCommentId") == 0).size();
        return Store.obj("idd", id, "title", row.optString("title"), "logo", store.abs(row.optString("logo")),
                "url", url, "userId", 0, "commentCount", comments, "addTime", row.optString("addTime"),
                "share", Store.obj("title", row.optString("title"), "content", row.optString("title"),
                        "url", url, "imageUrl", store.abs(row.optString("logo"))));
    }

    /**
     * Counts a view of the article; the app reads nothing back.
     */
    private static Reply viewArticle(Request req) throws Exception {
        JSONObject article = Store.byId(req.store.op.optJSONArray("articles"), String.valueOf(req.num("id")));
        if (article == null) {
            throw Reply.refuse("文章不存在");
        }
        article.put("viewCount", article.optInt("viewCount") + 1);
        return Reply.ok();
    }

    private static Reply pictureWord(Request req) throws Exception {
        JSONObject page = Store.byId(req.store.op.optJSONArray("pictureWords"), String.valueOf(req.num("pwId")));
        if (page == null) {
            throw Reply.refuse("内容不存在");
        }
        JSONArray items = page.getJSONArray("items");
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            out.put(Store.obj("idd", i + 1, "content", item.optString("content"),
                    "image", req.store.abs(item.optString("image")),
                    "heightWidthRatio", item.optDouble("heightWidthRatio", 0.5)));
        }
        return Reply.ok(out);
    }

    /**
     * The welfare offers of one kind (1 free grab, 2 group buy), newest first; shopId > 0 keeps
     * that shop's. Their times are counted from the hour the server started, and the status
     * follows the clock: 5 upcoming, 6 running, 8 ended.
     */
    private static Reply welfare(Request req) throws Exception {
        Store store = req.store;
        int kind = req.num("kind");
        int shopId = req.num("shopId");
        JSONArray array = store.op.optJSONArray("welfare");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject goods = array.getJSONObject(i);
            if (goods.optInt("kind") == kind && (shopId == 0 || goods.optInt("shopId") == shopId)) {
                rows.add(goods);
            }
        }
        rows.sort((a, b) -> Integer.compare(b.optInt("idd"), a.optInt("idd")));
        return Reply.ok(Store.pageByCur(rows, req.num("curPage"), goods -> goodsView(store, goods)));
    }

    static JSONObject goodsView(Store store, JSONObject goods) throws JSONException {
        LocalDateTime onLine = store.startedAt.plusHours(goods.optInt("startsInHours"));
        LocalDateTime offLine = onLine.plusHours(goods.optInt("lastsHours"));
        LocalDateTime now = LocalDateTime.now();
        int status = now.isBefore(onLine) ? 5 : now.isBefore(offLine) ? 6 : 8;
        String logo = store.abs(goods.optString("logo"));
        JSONObject view = Store.obj("idd", goods.optInt("idd"), "kind", goods.optInt("kind"), "status", status,
                "power", 0, "shopId", goods.optInt("shopId"), "needScore", goods.optInt("needScore"),
                "rewardScore", goods.optInt("rewardScore"), "title", goods.optString("title"), "logo", logo,
                "wechatUrl", "", "desc", goods.optString("desc"), "notes", goods.optString("notes"),
                "price", goods.optString("price"), "soldCountStep", goods.optString("soldCountStep"),
                "discountStep", goods.optString("discountStep"), "priceStep", goods.optString("priceStep"),
                "originPrice", goods.optString("price"), "limitCount", goods.optInt("limitCount"),
                "totalCount", goods.optInt("totalCount"), "soldCount", goods.optInt("soldCount"),
                "supportCount", goods.optInt("supportCount"), "viewCount", goods.optInt("viewCount"),
                "evaluateCount", goods.optInt("evaluateCount"), "evaluateScore", goods.optInt("evaluateScore"),
                "images", "", "hopeShownTime", onLine.format(Store.TIME), "shownTime", onLine.format(Store.TIME),
                "onLineTime", onLine.format(Store.TIME), "offLineTime", offLine.format(Store.TIME),
                "consumeEndTime", offLine.plusDays(goods.optInt("consumeDays")).format(Store.TIME),
                "updateTime", store.startedAt.format(Store.TIME), "addTime", store.startedAt.format(Store.TIME),
                "currentTime", now.format(Store.TIME), "supported", 0);
        view.put("share", Store.obj("title", goods.optString("title"), "content", goods.optString("desc"),
                "url", store.abs("page/welfare/" + goods.optInt("idd")), "imageUrl", logo));
        return view;
    }

    /**
     * Keeps the JPEG of the part "file_from_app" under the client's "file_name"; the app sends
     * file_name back in its records and shows fileFullPath.
     */
    private static Reply upload(Request req) throws Exception {
        req.requireUser();
        byte[] bytes = req.files.get("file_from_app");
        if (bytes == null && !req.files.isEmpty()) {
            bytes = req.files.values().iterator().next();
        }
        if (bytes == null || bytes.length == 0) {
            throw Reply.refuse("请选择图片");
        }
        String name = req.store.saveUpload(req.str("file_name"), bytes);
        return Reply.ok(Store.obj("file_name", name, "fileFullPath", req.store.abs("img/" + name)));
    }
}
