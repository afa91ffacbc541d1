/*
 * Part of the stand-in for the app's HTTP backend: users (user/viewApi, the home page of any user,
 * which counts a visit; user/updateApi; user/updatePwdApi; user/indexUserVisitorApi), the one
 * change of the user name (usernameUpdate/updateNameApi) and the real-name verification
 * (userIdentify/*). A verification is 3 pending, 1 passed or 2 rejected; this stand-in plays the
 * operator and passes a pending one once the data file's "userIdentifyReviewSeconds" have passed,
 * which puts the name, the ID number and the two photos in the user's own data.
 */
package stubserver;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UserApi {

    /** How many of the latest visitors the own home page shows. */
    private static final int VISITORS_SHOWN = 8;

    private UserApi() {
    }

    static void register(Map<String, StubServer.Api> routes) {
        routes.put("user/viewApi", UserApi::view);
        routes.put("user/updateApi", UserApi::update);
        routes.put("user/updatePwdApi", UserApi::updatePwd);
        routes.put("user/indexUserVisitorApi", UserApi::visitors);
        routes.put("usernameUpdate/updateNameApi", UserApi::updateName);
        routes.put("userIdentify/viewApi", UserApi::identifyView);
        routes.put("userIdentify/createApi", UserApi::identifyCreate);
    }

    // ---- home page

    /**
     * The home page of user "id" as the viewer sees it: the relation between them, the counters
     * of his clubs, events, shops and yellow pages, the tags both have, his shops, and on the own
     * page the latest visitors and the chat token. Another logged-in user's view of the home page
     * counts as a visit.
     */
    private static Reply view(Request req) throws Exception {
        Store store = req.store;
        int viewer = req.userId();
        JSONObject user = store.users.get(req.num("id"));
        if (user == null) {
            throw Reply.refuse("用户不存在");
        }
        int id = user.optInt("idd");
        boolean self = viewer == id;
        // The chat looks users up with GET; only the home page (POST) is a visit.
        if (viewer > 0 && !self && !"GET".equals(req.method)) {
            JSONObject last = store.first("visit", v -> v.optInt("userId") == id && v.optInt("visitorId") == viewer);
            if (last != null) {
                store.table("visit").remove(last.optInt("idd"));
            }
            store.insert("visit", Store.obj("userId", id, "visitorId", viewer, "addTime", Store.now()));
            user.put("viewCount", user.optInt("viewCount") + 1);
        }
        JSONObject view = FollowApi.relatedView(store, user, viewer);
        if (self) {
            JSONObject own = store.selfView(user);
            for (String key : new String[] { "phone", "realname", "identityCode", "identityCard1", "identityCard2", "rct" }) {
                view.put(key, own.opt(key));
            }
        }
        view.put("joinedEventCount", countMemberships(store, 2, id, ClubApi.ROLE_MEMBER));
        view.put("createEventCount", store.select("event", e -> e.optInt("userId") == id).size());
        view.put("cancelEventCount", store.select("event", e -> e.optInt("userId") == id && e.optInt("status") == 7).size());
        view.put("joinedClubCount", countMemberships(store, 1, id, ClubApi.ROLE_MEMBER));
        view.put("manageClubCount", countMemberships(store, 1, id, ClubApi.ROLE_ADMIN));
        view.put("createClubCount", countMemberships(store, 1, id, ClubApi.ROLE_CREATOR));

        ShopApi.review(store);
        JSONArray shops = new JSONArray();
        for (JSONObject shop : store.select("shop", s -> s.optInt("userId") == id && (self || shownShop(s)))) {
            shops.put(ShopApi.shopView(store, shop, viewer));
        }
        view.put("shops", shops);
        view.put("myShopCount", shops.length());
        view.put("yellowPageCount", store.select("yellowPage", y -> y.optInt("userId") == id
                && y.optInt("status") != 6 && (self || y.optInt("status") == 1)).size());

        JSONObject me = store.users.get(viewer);
        view.put("commonTags", me == null || self ? "" : String.join(";", commonTags(me, user)));
        JSONArray visitors = new JSONArray();
        if (self) {
            for (JSONObject visit : Store.reversed(store.select("visit", v -> v.optInt("userId") == id))) {
                if (visitors.length() == VISITORS_SHOWN) {
                    break;
                }
                if (store.users.containsKey(visit.optInt("visitorId"))) {
                    visitors.put(store.userView(store.users.get(visit.optInt("visitorId"))));
                }
            }
        }
        view.put("visitors", visitors);
        return Reply.ok(view);
    }

    /** The open, paused and closed shops; the ones waiting for review or rejected only their owner sees. */
    private static boolean shownShop(JSONObject shop) {
        int status = shop.optInt("status");
        return status == 1 || status == 3 || status == 4;
    }

    private static int countMemberships(Store store, int coe, int userId, int role) {
        return store.select("clubMember", m -> m.optInt("coe") == coe && m.optInt("userId") == userId
                && m.optInt("role") == role && (coe != 1 || ClubApi.club(store, m.optInt("objectId")) != null)).size();
    }

    private static List<String> tagList(JSONObject user) {
        List<String> tags = new ArrayList<String>();
        for (String tag : user.optString("tags").split(";")) {
            if (!tag.trim().isEmpty()) {
                tags.add(tag.trim());
            }
        }
        return tags;
    }

    private static Set<String> commonTags(JSONObject me, JSONObject other) {
        Set<String> common = new LinkedHashSet<String>(tagList(other));
        common.retainAll(tagList(me));
        return common;
    }

    /**
     * The user's visitors, last visit first.
     */
    private static Reply visitors(Request req) throws Exception {
        Store store = req.store;
        int me = req.requireUser().optInt("idd");
        List<JSONObject> rows = store.select("visit", v -> v.optInt("userId") == me
                && store.users.containsKey(v.optInt("visitorId")));
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"),
                v -> FollowApi.relatedView(store, store.users.get(v.optInt("visitorId")), me)));
    }

    // ---- profile, password, name

    /**
     * Sex, the area (a parent area and one of its children, or neither), the place text and a new
     * avatar; answers the user's own data.
     */
    private static Reply update(Request req) throws Exception {
        Store store = req.store;
        JSONObject user = req.requireUser();
        int sex = req.num("sex");
        if (sex != 0 && sex != 1) {
            throw Reply.refuse("参数错误");
        }
        String location = req.str("customLocation");
        if (location.length() > 10) {
            throw Reply.refuse("所在地最多10个字");
        }
        if (req.has("areaParentId") || req.has("areaId")) {
            if (!isChildArea(store.op.optJSONArray("areas"), req.num("areaParentId"), req.num("areaId"))) {
                throw Reply.refuse("请选择区域");
            }
            user.put("areaParentId", req.num("areaParentId"));
            user.put("areaId", req.num("areaId"));
        }
        if (!req.str("avatar").isEmpty()) {
            user.put("avatar", store.canon(req.str("avatar")));
        }
        user.put("sex", sex);
        user.put("customLocation", location);
        return Reply.ok(store.selfView(user));
    }

    private static boolean isChildArea(JSONArray areas, int parentId, int areaId) {
        JSONObject parent = Store.byId(areas, String.valueOf(parentId));
        return parent != null && Store.byId(parent.optJSONArray("children"), String.valueOf(areaId)) != null;
    }

    /**
     * State 100 when the old password is wrong.
     */
    private static Reply updatePwd(Request req) throws Exception {
        Store store = req.store;
        int me = req.requireUser().optInt("idd");
        if (!store.checkPassword(me, req.str("oldPwd"))) {
            throw Reply.refuse(100, "旧密码错误");
        }
        String password = req.str("newPwd");
        if (password.length() < 6 || password.length() > 16) {
            throw Reply.refuse("密码为6-16位");
        }
        store.setPassword(me, password);
        return Reply.ok();
    }

    /**
     * The user name changes once; a name another user has is refused.
     */
    private static Reply updateName(Request req) throws Exception {
        Store store = req.store;
        JSONObject user = req.requireUser();
        int me = user.optInt("idd");
        String name = req.str("name");
        if (name.length() < 2 || name.length() > 10) {
            throw Reply.refuse("用户名为2-10个字");
        }
        if (!name.matches("[\\p{L}\\p{N}_]+")) {
            throw Reply.refuse("用户名不能包含特殊字符");
        }
        if (store.first("usernameUpdate", u -> u.optInt("userId") == me) != null) {
            throw Reply.refuse("用户名只能修改一次，你已经修改过了");
        }
        for (JSONObject other : store.users.values()) {
            if (other.optInt("idd") != me && other.optString("username").equals(name)) {
                throw Reply.refuse("该用户名已被使用");
            }
        }
        store.insert("usernameUpdate", Store.obj("userId", me, "oldName", user.optString("username"),
                "newName", name, "addTime", Store.now()));
        user.put("username", name);
        return Reply.ok();
    }

    // ---- real-name verification

    /**
     * The operator's review: pending records older than the data file's
     * "userIdentifyReviewSeconds" pass.
     */
    static void review(Store store) throws JSONException {
        String due = LocalDateTime.now().minusSeconds(store.op.optInt("userIdentifyReviewSeconds")).format(Store.TIME);
        for (JSONObject record : store.select("userIdentify", r -> r.optInt("status") == 3
                && r.optString("addTime").compareTo(due) <= 0)) {
            record.put("status", 1);
            record.put("message", "审核通过");
            JSONObject user = store.users.get(record.optInt("userId"));
            if (user != null) {
                for (String key : new String[] { "realname", "identityCode", "identityCard1", "identityCard2" }) {
                    user.put(key, record.optString(key));
                }
            }
        }
    }

    private static JSONObject latestIdentify(Store store, int userId) {
        List<JSONObject> rows = store.select("userIdentify", r -> r.optInt("userId") == userId);
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    /**
     * State 0 with no record yet; 1001 with the passed identity; 1002 with a pending or
     * rejected record.
     */
    private static Reply identifyView(Request req) throws Exception {
        Store store = req.store;
        int me = req.requireUser().optInt("idd");
        review(store);
        JSONObject record = latestIdentify(store, me);
        if (record == null) {
            return Reply.ok();
        }
        String card1 = store.abs(record.optString("identityCard1"));
        String card2 = store.abs(record.optString("identityCard2"));
        if (record.optInt("status") == 1) {
            return new Reply(1001, Store.obj("realname", record.optString("realname"),
                    "identityCode", record.optString("identityCode"), "identityCard1", card1, "identityCard2", card2));
        }
        return new Reply(1002, Store.obj("status", record.optInt("status"), "message", record.optString("message"),
                "realname", record.optString("realname"), "identityCode", record.optString("identityCode"),
                "identityCard1", card1, "identityCard2", card2));
    }

    /**
     * A new record waiting for review; it replaces a pending or rejected one.
     */
    private static Reply identifyCreate(Request req) throws Exception {
        Store store = req.store;
        int me = req.requireUser().optInt("idd");
        review(store);
        JSONObject record = latestIdentify(store, me);
        if (record != null && record.optInt("status") == 1) {
            throw Reply.refuse("你已通过身份认证");
        }
        String realname = req.str("realname");
        String code = req.str("identityCode");
        if (realname.isEmpty() || realname.length() > 4) {
            throw Reply.refuse("请输入真实姓名");
        }
        if (!code.matches("[0-9A-Za-z]{15,20}")) {
            throw Reply.refuse("请输入身份证号码");
        }
        String card1 = store.canon(req.str("identityCard1"));
        String card2 = store.canon(req.str("identityCard2"));
        if (card1.isEmpty() || card2.isEmpty()) {
            throw Reply.refuse("请上传两张认证照片");
        }
        store.insert("userIdentify", Store.obj("userId", me, "status", 3, "message", "", "realname", realname,
                "identityCode", code.toUpperCase(), "identityCard1", card1, "identityCard2", card2,
                "addTime", Store.now()));
        return Reply.ok();
    }
}
