/*
 * Part of the stand-in for the app's HTTP backend: clubs (club/*) and the membership they share
 * with events. "coe" says which: 1 club, 2 event. A club has members (table clubMember, role 1
 * member, 2 admin, 3 creator), join applications (clubApply, kind 1 club / 3 event, status 1
 * waiting, 2 approved, 3 rejected) and a blacklist (clubBlacklist). A club that needs approval
 * (joinLimit > 0) takes applications; otherwise joining is at once (state 1). A dissolved club
 * keeps its record with status 0 and drops out of every list.
 */
package stubserver;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ClubApi {

    static final int ROLE_MEMBER = 1;
    static final int ROLE_ADMIN = 2;
    static final int ROLE_CREATOR = 3;

    /** How many member avatars a club or event carries. */
    private static final int MEMBERS_SHOWN = 8;
    /** How many hot clubs the outdoor home shows. */
    static final int HOT_CLUBS = 8;

    private ClubApi() {
    }

    static void register(Map<String, StubServer.Api> routes) {
        routes.put("club/indexApi", ClubApi::index);
        routes.put("club/IndexMyClubApi", ClubApi::indexMyClub);
        routes.put("club/viewApi", ClubApi::view);
        routes.put("club/viewForRCApi", ClubApi::viewForRC);
        routes.put("club/createApi", ClubApi::create);
        routes.put("club/updateApi", ClubApi::update);
        routes.put("club/deleteApi", ClubApi::delete);
        routes.put("club/quitApi", ClubApi::quit);
        routes.put("club/updateNoticeApi", ClubApi::updateNotice);
        routes.put("club/applyForJoinApi", ClubApi::applyForJoin);
        routes.put("club/indexMemberApi", ClubApi::indexMember);
        routes.put("club/handleMemberApi", ClubApi::handleMember);
        routes.put("club/indexAddMemberApi", ClubApi::indexAddMember);
        routes.put("club/handleAddMemberApi", ClubApi::handleAddMember);
        routes.put("club/indexBlacklistApi", ClubApi::indexBlacklist);
        routes.put("club/putToBlacklistApi", ClubApi::putToBlacklist);
    }

    // ---- records

    static JSONObject club(Store store, int id) {
        JSONObject club = store.table("club").get(id);
        return club != null && club.optInt("status") == 1 ? club : null;
    }

    private static JSONObject requireClub(Store store, int id) throws Reply.Refusal {
        JSONObject club = club(store, id);
        if (club == null) {
            throw Reply.refuse("俱乐部不存在或已解散");
        }
        return club;
    }

    /** The club (coe 1) or event (coe 2) the request names, or a refusal. */
    private static JSONObject object(Store store, int coe, int id) throws Reply.Refusal {
        if (coe == 1) {
            return requireClub(store, id);
        }
        if (coe == 2) {
            JSONObject event = store.table("event").get(id);
            if (event == null) {
                throw Reply.refuse("活动不存在");
            }
            return event;
        }
        throw Reply.refuse("参数错误");
    }

    static JSONObject membership(Store store, int coe, int objectId, int userId) {
        return store.first("clubMember", m -> m.optInt("coe") == coe && m.optInt("objectId") == objectId
                && m.optInt("userId") == userId);
    }

    static int role(Store store, int coe, int objectId, int userId) {
        JSONObject member = membership(store, coe, objectId, userId);
        return member == null ? 0 : member.optInt("role");
    }

    static List<JSONObject> members(Store store, int coe, int objectId) {
        List<JSONObject> rows = store.select("clubMember", m -> m.optInt("coe") == coe && m.optInt("objectId") == objectId);
        rows.sort(Comparator.comparing((JSONObject m) -> m.optInt("role")).reversed()
                .thenComparing(m -> m.optInt("idd")));
        return rows;
    }

    static JSONObject addMember(Store store, int coe, int objectId, int userId, int role) throws JSONException {
        return store.insert("clubMember", Store.obj("coe", coe, "objectId", objectId, "userId", userId,
                "role", role, "status", 1, "preventMsg", 0, "addTime", Store.now()));
    }

    static boolean blacklisted(Store store, int coe, int objectId, int userId) {
        return store.first("clubBlacklist", b -> b.optInt("coe") == coe && b.optInt("objectId") == objectId
                && b.optInt("userId") == userId) != null;
    }

    private static void putOnBlacklist(Store store, int coe, int objectId, int userId) throws JSONException {
        if (!blacklisted(store, coe, objectId, userId)) {
            store.insert("clubBlacklist", Store.obj("coe", coe, "objectId", objectId, "userId", userId,
                    "addTime", Store.now()));
        }
    }

    /** The user's role in the object, when he may manage it (admin or creator); a refusal otherwise. */
    private static int requireManager(Store store, int coe, int objectId, int userId) throws Reply.Refusal {
        int role = role(store, coe, objectId, userId);
        if (role < ROLE_ADMIN) {
            throw Reply.refuse(coe == 1 ? "只有俱乐部管理员才能操作" : "只有活动发起人才能操作");
        }
        return role;
    }

    static JSONArray memberUsers(Store store, int coe, int objectId, int limit) throws JSONException {
        JSONArray users = new JSONArray();
        for (JSONObject member : members(store, coe, objectId)) {
            if (users.length() == limit) {
                break;
            }
            JSONObject user = store.users.get(member.optInt("userId"));
            if (user != null) {
                users.put(store.userView(user));
            }
        }
        return users;
    }

    /**
     * A club as the app reads it, for this viewer: counters from the tables, the first members,
     * the managers, and the viewer's membership, role and (for managers) the waiting applications.
     */
    static JSONObject clubView(Store store, JSONObject club, int viewer) throws JSONException {
        JSONObject view = Store.copy(club);
        int id = club.optInt("idd");
        String logo = store.abs(club.optString("logo"));
        view.put("logo", logo);
        view.put("user", store.userView(store.users.get(club.optInt("userId"))));
        List<JSONObject> members = members(store, 1, id);
        view.put("memberCount", members.size());
        JSONArray managers = new JSONArray();
        for (JSONObject member : members) {
            if (member.optInt("role") >= ROLE_ADMIN && store.users.containsKey(member.optInt("userId"))) {
                managers.put(store.userView(store.users.get(member.optInt("userId"))));
            }
        }
        view.put("managers", managers);
        view.put("managerCount", managers.length());
        view.put("members", memberUsers(store, 1, id, MEMBERS_SHOWN));
        view.put("eventCount", store.select("event", e -> e.optInt("clubId") == id).size());
        view.put("forumCount", store.select("forum", f -> f.optInt("status") == 1 && f.optInt("forumMainId") == 0
                && f.optInt("cid") == id).size());
        JSONObject mine = membership(store, 1, id, viewer);
        view.put("isMember", mine == null ? 0 : 1);
        view.put("userCRole", mine == null ? 0 : mine.optInt("role"));
        view.put("receiveMsg", mine != null && mine.optInt("preventMsg") == 0 ? 1 : 0);
        view.put("waitingForPassAddMember", mine != null && mine.optInt("role") >= ROLE_ADMIN
                ? store.select("clubApply", a -> a.optInt("kind") == 1 && a.optInt("objectId") == id
                        && a.optInt("status") == 1).size() : 0);
        view.put("share", Store.obj("title", club.optString("title"), "content", club.optString("brief"),
                "url", store.abs("page/club/" + id), "imageUrl", logo));
        return view;
    }

    private static List<JSONObject> activeClubs(Store store) {
        return store.select("club", c -> c.optInt("status") == 1);
    }

    /**
     * The clubs with most members first; the outdoor home shows the first of them.
     */
    static List<JSONObject> hotClubs(Store store) {
        List<JSONObject> rows = activeClubs(store);
        rows.sort(Comparator.comparing((JSONObject c) -> c.optInt("power")).reversed()
                .thenComparing(Comparator.comparing((JSONObject c) -> members(store, 1, c.optInt("idd")).size()).reversed())
                .thenComparing(Comparator.comparing((JSONObject c) -> c.optInt("idd")).reversed()));
        return rows;
    }

    // ---- lists and views

    private static Reply index(Request req) throws Exception {
        Store store = req.store;
        int viewer = req.userId();
        List<JSONObject> rows = activeClubs(store);
        rows.sort(Comparator.comparing((JSONObject c) -> c.optInt("power")).reversed()
                .thenComparing(Comparator.comparing((JSONObject c) -> c.optInt("idd")).reversed()));
        return Reply.ok(Store.pageByCur(rows, req.num("curPage"), c -> clubView(store, c, viewer)));
    }

    /**
     * The clubs user "id" belongs to, the ones he made first; userCRole is his role in each.
     */
    private static Reply indexMyClub(Request req) throws Exception {
        Store store = req.store;
        int userId = req.num("id") > 0 ? req.num("id") : req.userId();
        int viewer = req.userId();
        List<JSONObject> rows = store.select("club", c -> c.optInt("status") == 1
                && membership(store, 1, c.optInt("idd"), userId) != null);
        rows.sort(Comparator.comparing((JSONObject c) -> role(store, 1, c.optInt("idd"), userId)).reversed()
                .thenComparing(Comparator.comparing((JSONObject c) -> c.optInt("idd")).reversed()));
        return Reply.ok(Store.pageByCur(rows, req.num("curPage"), c -> {
            JSONObject view = clubView(store, c, viewer);
            view.put("userCRole", role(store, 1, c.optInt("idd"), userId));
            return view;
        }));
    }

    /**
     * The club's page: counts a view.
     */
    private static Reply view(Request req) throws Exception {
        JSONObject club = requireClub(req.store, req.num("id"));
        club.put("viewCount", club.optInt("viewCount") + 1);
        return Reply.ok(clubView(req.store, club, req.userId()));
    }

    /**
     * The chat's group-info lookup: the club without counting a view.
     */
    private static Reply viewForRC(Request req) throws Exception {
        JSONObject club = requireClub(req.store, req.num("id"));
        return Reply.ok(clubView(req.store, club, req.userId()));
    }

    // ---- create, update, dissolve

    private static void checkLength(String value, int max, String name) throws Reply.Refusal {
        if (value.isEmpty() || value.length() > max) {
            throw Reply.refuse(name + "为1-" + max + "个字");
        }
    }

    /** The fields club/createApi and club/updateApi share. */
    private static void readClub(Request req, JSONObject club) throws Exception {
        String brief = req.str("brief");
        String address = req.str("address");
        String desc = req.str("description");
        checkLength(address, 20, "区域");
        checkLength(brief, 30, "口号");
        checkLength(desc, 3000, "简介");
        club.put("brief", brief);
        club.put("address", address);
        club.put("desc", desc);
        club.put("joinLimit", req.num("joinLimit") > 0 ? 1 : 0);
        if (req.has("logo") && !req.str("logo").isEmpty()) {
            club.put("logo", req.store.canon(req.str("logo")));
        }
    }

    /**
     * A new club; its name can't change later and no other club may have it. The maker is its
     * creator member.
     */
    private static Reply create(Request req) throws Exception {
        Store store = req.store;
        JSONObject user = req.requireUser();
        String title = req.str("title");
        checkLength(title, 15, "俱乐部名称");
        if (store.first("club", c -> c.optInt("status") == 1 && c.optString("title").equals(title)) != null) {
            throw Reply.refuse("该俱乐部名称已被使用");
        }
        String now = Store.now();
        JSONObject club = Store.obj("status", 1, "hot", 0, "power", 0, "score", 0, "title", title, "logo", "",
                "userId", user.optInt("idd"), "latitude", 0.0, "longitude", 0.0, "limitCount", 0,
                "viewCount", 0, "tags", "", "tagids", "", "notice", "", "addTime", now, "updateTime", now);
        readClub(req, club);
        store.insert("club", club);
        addMember(store, 1, club.optInt("idd"), user.optInt("idd"), ROLE_CREATOR);
        return Reply.ok();
    }

    private static Reply update(Request req) throws Exception {
        Store store = req.store;
        JSONObject user = req.requireUser();
        JSONObject club = requireClub(store, req.num("id"));
        requireManager(store, 1, club.optInt("idd"), user.optInt("idd"));
        readClub(req, club);
        club.put("updateTime", Store.now());
        return Reply.ok();
    }

    /**
     * The creator dissolves the club.
     */
    private static Reply delete(Request req) throws Exception {
        Store store = req.store;
        JSONObject user = req.requireUser();
        JSONObject club = requireClub(store, req.num("id"));
        if (club.optInt("userId") != user.optInt("idd")) {
            throw Reply.refuse("只有创建者才能解散俱乐部");
        }
        club.put("status", 0);
        return Reply.ok();
    }

    private static Reply quit(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        JSONObject club = requireClub(store, req.num("id"));
        JSONObject member = membership(store, 1, club.optInt("idd"), userId);
        if (member == null) {
            throw Reply.refuse("你不是该俱乐部的成员");
        }
        if (member.optInt("role") == ROLE_CREATOR) {
            throw Reply.refuse("创建者不能退出俱乐部，可以解散俱乐部");
        }
        store.table("clubMember").remove(member.optInt("idd"));
        return Reply.ok();
    }

    /**
     * t 1 publishes the notice ctx, t 2 deletes it.
     */
    private static Reply updateNotice(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        JSONObject club = requireClub(store, req.num("id"));
        requireManager(store, 1, club.optInt("idd"), userId);
        if (req.num("t") == 2) {
            club.put("notice", "");
        } else if (req.num("t") == 1) {
            String notice = req.str("ctx");
            checkLength(notice, 3000, "公告");
            club.put("notice", notice);
        } else {
            throw Reply.refuse("参数错误");
        }
        return Reply.ok();
    }

    // ---- joining

    /**
     * Joins a club (coe 1) or event (coe 2): state 1 when joined at once, state 0 when an
     * application now waits for the managers.
     */
    private static Reply applyForJoin(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        int coe = req.num("coe");
        JSONObject object = object(store, coe, req.num("id"));
        int objectId = object.optInt("idd");
        if (coe == 2) {
            int status = EventApi.status(object);
            if (status == 7) {
                throw Reply.refuse("活动已取消");
            }
            if (status != 1 && status != 2) {
                throw Reply.refuse("活动报名已结束");
            }
        }
        if (membership(store, coe, objectId, userId) != null) {
            throw Reply.refuse(coe == 1 ? "你已经是俱乐部成员了" : "你已经参加了该活动");
        }
        if (blacklisted(store, coe, objectId, userId)) {
            throw Reply.refuse(coe == 1 ? "你已被俱乐部移入黑名单，不能加入" : "你已被活动移入黑名单，不能参加");
        }
        checkRoom(store, coe, object);
        if (object.optInt("joinLimit") > 0) {
            int kind = coe == 1 ? 1 : 3;
            if (store.first("clubApply", a -> a.optInt("kind") == kind && a.optInt("objectId") == objectId
                    && a.optInt("userId") == userId && a.optInt("status") == 1) != null) {
                throw Reply.refuse("已发出验证申请，请等待审核");
            }
            String message = req.str("message");
            if (message.length() > 30) {
                throw Reply.refuse("验证信息最多30个字");
            }
            store.insert("clubApply", Store.obj("kind", kind, "objectId", objectId, "userId", userId, "status", 1,
                    "message", message, "rejectMsg", "", "addTime", Store.now()));
            return Reply.ok();
        }
        addMember(store, coe, objectId, userId, ROLE_MEMBER);
        return new Reply(1, null);
    }

    /** Refuses when the club or event already has as many members as it takes (0 = no limit). */
    private static void checkRoom(Store store, int coe, JSONObject object) throws Reply.Refusal {
        int limit = object.optInt("limitCount");
        if (limit > 0 && members(store, coe, object.optInt("idd")).size() >= limit) {
            throw Reply.refuse(coe == 1 ? "俱乐部人数已满" : "活动人数已满");
        }
    }

    private static Reply indexMember(Request req) throws Exception {
        Store store = req.store;
        int coe = req.num("coe");
        JSONObject object = object(store, coe, req.num("id"));
        List<JSONObject> rows = members(store, coe, object.optInt("idd"));
        JSONObject data = Store.pageByCur(rows, req.num("curPage"), m -> {
            JSONObject view = Store.copy(m);
            view.put("user", store.userView(store.users.get(m.optInt("userId"))));
            return view;
        });
        data.put("memberCount", rows.size());
        return Reply.ok(data);
    }

    /**
     * A manager removes member mid (t 1), or removes and blacklists him (t 2); only members of a
     * lower role.
     */
    private static Reply handleMember(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        int t = req.num("t");
        if (t != 1 && t != 2) {
            throw Reply.refuse("参数错误");
        }
        JSONObject member = store.table("clubMember").get(req.num("mid"));
        if (member == null || (req.num("coe") != 0 && member.optInt("coe") != req.num("coe"))) {
            throw Reply.refuse("该成员已不在");
        }
        int coe = member.optInt("coe");
        int objectId = member.optInt("objectId");
        object(store, coe, objectId);
        int myRole = requireManager(store, coe, objectId, userId);
        if (member.optInt("role") >= myRole) {
            throw Reply.refuse("不能移除该成员");
        }
        store.table("clubMember").remove(member.optInt("idd"));
        if (t == 2) {
            putOnBlacklist(store, coe, objectId, member.optInt("userId"));
        }
        return Reply.ok();
    }

    private static JSONObject applyView(Store store, JSONObject apply) throws JSONException {
        JSONObject view = Store.copy(apply);
        JSONObject object = store.table(apply.optInt("kind") == 1 ? "club" : "event").get(apply.optInt("objectId"));
        view.put("objectTitle", object == null ? "" : object.optString("title"));
        view.put("user", store.userView(store.users.get(apply.optInt("userId"))));
        return view;
    }

    /**
     * t 1: the applications to club or event id (coe), for its managers; t 2: the user's own.
     */
    private static Reply indexAddMember(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        List<JSONObject> rows;
        if (req.num("t") == 2) {
            rows = store.select("clubApply", a -> a.optInt("userId") == userId);
        } else if (req.num("t") == 1) {
            int coe = req.num("coe");
            JSONObject object = object(store, coe, req.num("id"));
            int objectId = object.optInt("idd");
            requireManager(store, coe, objectId, userId);
            int kind = coe == 1 ? 1 : 3;
            rows = store.select("clubApply", a -> a.optInt("kind") == kind && a.optInt("objectId") == objectId);
        } else {
            throw Reply.refuse("参数错误");
        }
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), a -> applyView(store, a)));
    }

    /**
     * A manager approves application camid (t 1), rejects it with the reason rmsg (t 2), or
     * rejects it and blacklists the applicant (t 3).
     */
    private static Reply handleAddMember(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        int t = req.num("t");
        JSONObject apply = store.table("clubApply").get(req.num("camid"));
        if (apply == null) {
            throw Reply.refuse("申请不存在");
        }
        int coe = apply.optInt("kind") == 1 ? 1 : 2;
        int objectId = apply.optInt("objectId");
        JSONObject object = object(store, coe, objectId);
        requireManager(store, coe, objectId, userId);
        if (apply.optInt("status") != 1) {
            throw Reply.refuse("该申请已处理过了");
        }
        if (t == 1) {
            if (membership(store, coe, objectId, apply.optInt("userId")) == null) {
                checkRoom(store, coe, object);
                addMember(store, coe, objectId, apply.optInt("userId"), ROLE_MEMBER);
            }
            apply.put("status", 2);
        } else if (t == 2 || t == 3) {
            String reason = req.str("rmsg");
            if (reason.length() > 30) {
                throw Reply.refuse("拒绝理由最多30个字");
            }
            apply.put("status", 3);
            apply.put("rejectMsg", reason);
            if (t == 3) {
                putOnBlacklist(store, coe, objectId, apply.optInt("userId"));
            }
        } else {
            throw Reply.refuse("参数错误");
        }
        return Reply.ok();
    }

    // ---- blacklist

    private static Reply indexBlacklist(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        int coe = req.num("coe");
        int objectId = object(store, coe, req.num("oid")).optInt("idd");
        requireManager(store, coe, objectId, userId);
        List<JSONObject> rows = store.select("clubBlacklist", b -> b.optInt("coe") == coe && b.optInt("objectId") == objectId);
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), b -> Store.obj("idd", b.optInt("idd"),
                "userId", b.optInt("userId"), "user", store.userView(store.users.get(b.optInt("userId"))))));
    }

    /**
     * t 1 puts user uid on the blacklist of the club or event (and out of its members), t 2
     * takes him off.
     */
    private static Reply putToBlacklist(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        int coe = req.num("coe");
        int objectId = object(store, coe, req.num("oid")).optInt("idd");
        int myRole = requireManager(store, coe, objectId, userId);
        int target = req.num("uid");
        if (req.num("t") == 2) {
            JSONObject row = store.first("clubBlacklist", b -> b.optInt("coe") == coe && b.optInt("objectId") == objectId
                    && b.optInt("userId") == target);
            if (row != null) {
                store.table("clubBlacklist").remove(row.optInt("idd"));
            }
        } else if (req.num("t") == 1) {
            if (!store.users.containsKey(target)) {
                throw Reply.refuse("用户不存在");
            }
            JSONObject member = membership(store, coe, objectId, target);
            if (member != null) {
                if (member.optInt("role") >= myRole) {
                    throw Reply.refuse("不能将该成员移入黑名单");
                }
                store.table("clubMember").remove(member.optInt("idd"));
            }
            putOnBlacklist(store, coe, objectId, target);
        } else {
            throw Reply.refuse("参数错误");
        }
        return Reply.ok();
    }
}
