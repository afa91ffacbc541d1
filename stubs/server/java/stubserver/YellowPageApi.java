/*
 * Part of the stand-in for the app's HTTP backend: the yellow pages, the local phone directory
 * (yellowPage/*): lists by category, search, a user's entries, favorites, create, update, delete.
 * categoryId 1-10. Status 1 is shown; a deleted entry keeps its record with status 6 and drops
 * out of every list.
 */
package stubserver;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class YellowPageApi {

    private YellowPageApi() {
    }

    static void register(Map<String, StubServer.Api> routes) {
        routes.put("yellowPage/indexApi", YellowPageApi::index);
        routes.put("yellowPage/searchByKeyApi", YellowPageApi::search);
        routes.put("yellowPage/indexMyApi", YellowPageApi::indexMy);
        routes.put("yellowPage/indexMyFavoriteApi", YellowPageApi::indexMyFavorite);
        routes.put("yellowPage/viewApi", YellowPageApi::view);
        routes.put("yellowPage/favoriteApi", YellowPageApi::favorite);
        routes.put("yellowPage/createApi", YellowPageApi::create);
        routes.put("yellowPage/updateApi", YellowPageApi::update);
        routes.put("yellowPage/deleteApi", YellowPageApi::delete);
    }

    private static JSONObject page(Store store, int id) {
        JSONObject page = store.table("yellowPage").get(id);
        return page != null && page.optInt("status") != 6 ? page : null;
    }

    static JSONObject pageView(Store store, JSONObject page, int viewer) throws JSONException {
        JSONObject view = Store.copy(page);
        int id = page.optInt("idd");
        view.put("user", store.userView(store.users.get(page.optInt("userId"))));
        view.put("favorited", store.first("yellowPageFav", f -> f.optInt("yellowPageId") == id
                && f.optInt("userId") == viewer) != null ? 1 : 0);
        view.put("share", Store.obj("title", page.optString("name"), "content", page.optString("name") + " "
                + page.optString("phone") + "\n" + page.optString("address"), "url", store.abs("page/yellowPage/" + id),
                "imageUrl", ""));
        return view;
    }

    private static void sortNewest(List<JSONObject> rows) {
        rows.sort(Comparator.comparing((JSONObject p) -> p.optInt("power")).reversed()
                .thenComparing(Comparator.comparing((JSONObject p) -> p.optInt("idd")).reversed()));
    }

    /** The shown entries of a category (0 = all) and area (0 = all). */
    private static Reply index(Request req) throws Exception {
        Store store = req.store;
        int categoryId = req.num("categoryId");
        int areaId = req.num("areaId");
        int viewer = req.userId();
        List<JSONObject> rows = store.select("yellowPage", p -> p.optInt("status") == 1
                && (categoryId == 0 || p.optInt("categoryId") == categoryId)
                && (areaId == 0 || p.optInt("areaId") == areaId));
        sortNewest(rows);
        return Reply.ok(Store.pageByCur(rows, req.num("curPage"), p -> pageView(store, p, viewer)));
    }

    private static Reply search(Request req) throws Exception {
        Store store = req.store;
        String key = req.str("key");
        if (key.isEmpty()) {
            throw Reply.refuse("请输入关键字");
        }
        int areaId = req.num("areaId");
        int viewer = req.userId();
        List<JSONObject> rows = store.select("yellowPage", p -> p.optInt("status") == 1
                && (areaId == 0 || p.optInt("areaId") == areaId)
                && (p.optString("name") + "\n" + p.optString("phone") + "\n" + p.optString("address") + "\n"
                        + p.optString("desc")).contains(key));
        sortNewest(rows);
        return Reply.ok(Store.pageByCur(rows, req.num("curPage"), p -> pageView(store, p, viewer)));
    }

    /** The entries user "id" posted, newest first; others see only the shown ones. */
    private static Reply indexMy(Request req) throws Exception {
        Store store = req.store;
        int userId = req.num("id") > 0 ? req.num("id") : req.num("userId");
        int viewer = req.userId();
        List<JSONObject> rows = store.select("yellowPage", p -> p.optInt("status") != 6 && p.optInt("userId") == userId
                && (viewer == userId || p.optInt("status") == 1));
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), p -> pageView(store, p, viewer)));
    }

    private static Reply indexMyFavorite(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        List<JSONObject> rows = store.select("yellowPageFav", f -> f.optInt("userId") == userId
                && page(store, f.optInt("yellowPageId")) != null);
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), f -> Store.obj("idd", f.optInt("idd"),
                "yellowPageId", f.optInt("yellowPageId"), "addTime", f.optString("addTime"),
                "yellowPage", pageView(store, page(store, f.optInt("yellowPageId")), userId))));
    }

    /** The entry with the viewer's "favorited"; counts a view. */
    private static Reply view(Request req) throws Exception {
        JSONObject page = page(req.store, req.num("yellowPageId"));
        if (page == null) {
            throw Reply.refuse("信息不存在或已被删除");
        }
        page.put("viewCount", page.optInt("viewCount") + 1);
        return Reply.ok(pageView(req.store, page, req.userId()));
    }

    /** doType 1 adds the favorite, 2 removes it; answers the new "favorited". */
    private static Reply favorite(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        int pageId = req.num("yellowPageId");
        JSONObject mark = store.first("yellowPageFav", f -> f.optInt("yellowPageId") == pageId && f.optInt("userId") == userId);
        int doType = req.num("doType");
        if (doType == 1) {
            if (page(store, pageId) == null) {
                throw Reply.refuse("信息不存在或已被删除");
            }
            if (mark == null) {
                store.insert("yellowPageFav", Store.obj("userId", userId, "yellowPageId", pageId, "addTime", Store.now()));
            }
            return Reply.ok(Store.obj("favorited", 1));
        } else if (doType == 2) {
            if (mark != null) {
                store.table("yellowPageFav").remove(mark.optInt("idd"));
            }
            return Reply.ok(Store.obj("favorited", 0));
        }
        throw Reply.refuse("参数错误");
    }

    private static void putFields(Request req, JSONObject page) throws Exception {
        int categoryId = req.num("categoryId");
        if (categoryId < 1 || categoryId > 10) {
            throw Reply.refuse("请选择分类");
        }
        String name = req.str("name");
        if (name.isEmpty() || name.length() > 15) {
            throw Reply.refuse("标题为1-15个字");
        }
        if (req.str("phone").length() != 11) {
            throw Reply.refuse("联系电话为11位数字");
        }
        if (req.str("description").isEmpty() || req.str("description").length() > 1000) {
            throw Reply.refuse("描述为1-1000个字");
        }
        if (req.str("address").length() > 60) {
            throw Reply.refuse("地址最多60个字");
        }
        page.put("categoryId", categoryId);
        page.put("areaId", req.num("areaId"));
        page.put("name", name);
        page.put("phone", req.str("phone"));
        page.put("desc", req.str("description"));
        page.put("address", req.str("address"));
        if (req.has("latitude") && req.has("longitude")) {
            page.put("latitude", req.num("latitude") / 1e6);
            page.put("longitude", req.num("longitude") / 1e6);
        }
        page.put("updateTime", Store.now());
    }

    /** Posts an entry and answers it as "baseinfo", so that the app offers to share it and opens it. */
    private static Reply create(Request req) throws Exception {
        Store store = req.store;
        JSONObject user = req.requireUser();
        String now = Store.now();
        JSONObject page = Store.obj("status", 1, "power", 0, "categoryId", 0, "userId", user.optInt("idd"),
                "shopId", 0, "areaId", 0, "name", "", "phone", "", "desc", "", "address", "", "latitude", 0.0,
                "longitude", 0.0, "commentCount", 0, "viewCount", 0, "updateTime", now, "addTime", now);
        putFields(req, page);
        store.insert("yellowPage", page);
        return Reply.ok(Store.obj("baseinfo", pageView(store, page, user.optInt("idd")), "tipMsg", "发布成功"));
    }

    private static JSONObject ownPage(Request req) throws Reply.Refusal {
        int userId = req.requireUser().optInt("idd");
        JSONObject page = page(req.store, req.num("yellowPageId"));
        if (page == null) {
            throw Reply.refuse("信息不存在或已被删除");
        }
        if (page.optInt("userId") != userId) {
            throw Reply.refuse("只能修改自己发布的信息");
        }
        return page;
    }

    private static Reply update(Request req) throws Exception {
        putFields(req, ownPage(req));
        return Reply.ok();
    }

    private static Reply delete(Request req) throws Exception {
        ownPage(req).put("status", 6);
        return Reply.ok();
    }
}
