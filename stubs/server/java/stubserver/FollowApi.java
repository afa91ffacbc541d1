/*
 * Part of the stand-in for the app's HTTP backend: following users (follow/*, table follow:
 * userId follows followId) and the personal blacklist (blacklist/*, table blacklist: userId
 * blocks blockId). Also how one user stands to another, which every user the app shows carries:
 * followKind 0 none, 1 following, 2 following each other; the follow counts; the blacklist flags.
 */
package stubserver;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class FollowApi {

    private FollowApi() {
    }

    static void register(Map<String, StubServer.Api> routes) {
        routes.put("follow/createApi", FollowApi::create);
        routes.put("follow/deleteApi", FollowApi::delete);
        routes.put("follow/indexApi", FollowApi::index);
        routes.put("blacklist/createApi", FollowApi::block);
        routes.put("blacklist/deleteApi", FollowApi::unblock);
        routes.put("blacklist/indexApi", FollowApi::blocked);
    }

    static JSONObject follow(Store store, int userId, int followId) {
        return store.first("follow", f -> f.optInt("userId") == userId && f.optInt("followId") == followId);
    }

    static boolean blocks(Store store, int userId, int blockId) {
        return store.first("blacklist", b -> b.optInt("userId") == userId && b.optInt("blockId") == blockId) != null;
    }

    static int followKind(Store store, int viewer, int userId) {
        if (viewer == 0 || viewer == userId || follow(store, viewer, userId) == null) {
            return 0;
        }
        return follow(store, userId, viewer) != null ? 2 : 1;
    }

    static int followedCount(Store store, int userId) {
        return store.select("follow", f -> f.optInt("followId") == userId).size();
    }

    /**
     * The user as this viewer sees him: what everyone sees plus the relation between the two.
     */
    static JSONObject relatedView(Store store, JSONObject user, int viewer) throws JSONException {
        JSONObject view = store.userView(user);
        if (view == null) {
            return null;
        }
        int id = user.optInt("idd");
        view.put("followKind", followKind(store, viewer, id));
        view.put("following", store.select("follow", f -> f.optInt("userId") == id).size());
        view.put("followed", followedCount(store, id));
        view.put("isInMyBlacklist", blocks(store, viewer, id) ? 1 : 0);
        view.put("isInHisBlacklist", blocks(store, id, viewer) ? 1 : 0);
        view.put("blacklistDisable", 0);
        view.put("chatEnable", viewer != id && blocks(store, id, viewer) ? 0 : 1);
        return view;
    }

    private static JSONObject otherUser(Request req, int me) throws Reply.Refusal {
        JSONObject user = req.store.users.get(req.num("id"));
        if (user == null) {
            throw Reply.refuse("用户不存在");
        }
        if (user.optInt("idd") == me) {
            throw Reply.refuse("不能对自己操作");
        }
        return user;
    }

    private static JSONObject followState(Store store, int me, int userId) throws JSONException {
        return Store.obj("followKind", followKind(store, me, userId), "followed", followedCount(store, userId));
    }

    private static Reply create(Request req) throws Exception {
        Store store = req.store;
        int me = req.requireUser().optInt("idd");
        int userId = otherUser(req, me).optInt("idd");
        if (blocks(store, userId, me)) {
            throw Reply.refuse("对方已将你加入黑名单，不能关注");
        }
        if (follow(store, me, userId) == null) {
            store.insert("follow", Store.obj("userId", me, "followId", userId, "addTime", Store.now()));
        }
        return Reply.ok(followState(store, me, userId));
    }

    private static Reply delete(Request req) throws Exception {
        Store store = req.store;
        int me = req.requireUser().optInt("idd");
        int userId = otherUser(req, me).optInt("idd");
        JSONObject row = follow(store, me, userId);
        if (row != null) {
            store.table("follow").remove(row.optInt("idd"));
        }
        return Reply.ok(followState(store, me, userId));
    }

    /**
     * t 0: whom user "id" follows; t 1: who follows him. Each row's user carries the viewer's
     * followKind for the follow button.
     */
    private static Reply index(Request req) throws Exception {
        Store store = req.store;
        int userId = req.num("id") > 0 ? req.num("id") : req.userId();
        int viewer = req.userId();
        int t = req.num("t");
        if (t != 0 && t != 1) {
            throw Reply.refuse("参数错误");
        }
        List<JSONObject> rows = store.select("follow", f -> (t == 0 ? f.optInt("userId") : f.optInt("followId")) == userId
                && store.users.containsKey(t == 0 ? f.optInt("followId") : f.optInt("userId")));
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), f -> {
            int other = t == 0 ? f.optInt("followId") : f.optInt("userId");
            return Store.obj("idd", f.optInt("idd"), "kind", t, "userId", other, "addTime", f.optString("addTime"),
                    "user", relatedView(store, store.users.get(other), viewer));
        }));
    }

    private static Reply block(Request req) throws Exception {
        Store store = req.store;
        int me = req.requireUser().optInt("idd");
        int userId = otherUser(req, me).optInt("idd");
        if (!blocks(store, me, userId)) {
            store.insert("blacklist", Store.obj("userId", me, "blockId", userId, "addTime", Store.now()));
        }
        return Reply.ok();
    }

    private static Reply unblock(Request req) throws Exception {
        Store store = req.store;
        int me = req.requireUser().optInt("idd");
        int userId = req.num("id");
        JSONObject row = store.first("blacklist", b -> b.optInt("userId") == me && b.optInt("blockId") == userId);
        if (row != null) {
            store.table("blacklist").remove(row.optInt("idd"));
        }
        return Reply.ok();
    }

    /** The users the viewer blocked, last blocked first. */
    private static Reply blocked(Request req) throws Exception {
        Store store = req.store;
        int me = req.requireUser().optInt("idd");
        List<JSONObject> rows = store.select("blacklist", b -> b.optInt("userId") == me
                && store.users.containsKey(b.optInt("blockId")));
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"),
                b -> relatedView(store, store.users.get(b.optInt("blockId")), me)));
    }
}
