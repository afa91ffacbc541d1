/*
 * Part of the stand-in for the app's HTTP backend: events (event/*), on their own or in a club.
 * The maker is the event's creator member (ClubApi keeps the membership, coe 2); others join
 * through club/applyForJoinApi. Status: 1 open, 7 cancelled; an open event counts as 3
 * (sign-up closed) once it has started and as 4 (ended) from the day after.
 */
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EventApi {

    private static final int MEMBERS_SHOWN = 8;

    private EventApi() {
    }

    static void register(Map<String, StubServer.Api> routes) {
        routes.put("event/indexApi", EventApi::index);
        routes.put("event/indexInCApi", EventApi::indexInClub);
        routes.put("event/indexMyApi", EventApi::indexMy);
        routes.put("event/indexMyJoinApi", EventApi::indexMyJoin);
        routes.put("event/viewApi", EventApi::view);
        routes.put("event/viewForRCApi", EventApi::viewForRC);
        routes.put("event/createApi", EventApi::create);
        routes.put("event/updateApi", EventApi::update);
        routes.put("event/deleteApi", EventApi::delete);
        routes.put("event/quitApi", EventApi::quit);
    }

    private static LocalDateTime parseTime(String text) {
        try {
            return LocalDateTime.parse(text, Store.TIME);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * The status the app sees: the stored one, moved on by the clock while the event is open.
     */
    static int status(JSONObject event) {
        int status = event.optInt("status");
        LocalDateTime start = parseTime(event.optString("startTime"));
        if ((status == 1 || status == 2) && start != null) {
            LocalDateTime now = LocalDateTime.now();
            if (!now.isBefore(start.toLocalDate().plusDays(1).atStartOfDay())) {
                return 4;
            }
            if (!now.isBefore(start)) {
                return 3;
            }
        }
        return status;
    }

    private static JSONObject requireEvent(Store store, int id) throws Reply.Refusal {
        JSONObject event = store.table("event").get(id);
        if (event == null) {
            throw Reply.refuse("活动不存在");
        }
        return event;
    }

    /**
     * An event as the app reads it, for this viewer: status by the clock, host, club, counters
     * and the first members.
     */
    static JSONObject eventView(Store store, JSONObject event, int viewer) throws JSONException {
        JSONObject view = Store.copy(event);
        int id = event.optInt("idd");
        view.put("flid", id);
        view.put("status", status(event));
        String logo = store.abs(event.optString("logo"));
        view.put("logo", logo);
        view.put("user", store.userView(store.users.get(event.optInt("userId"))));
        JSONObject club = ClubApi.club(store, event.optInt("clubId"));
        if (club != null) {
            view.put("club", ClubApi.clubView(store, club, viewer));
        }
        view.put("memberCount", ClubApi.members(store, 2, id).size());
        view.put("members", ClubApi.memberUsers(store, 2, id, MEMBERS_SHOWN));
        view.put("isMember", ClubApi.membership(store, 2, id, viewer) == null ? 0 : 1);
        view.put("forumCount", store.select("forum", f -> f.optInt("status") == 1 && f.optInt("forumMainId") == 0
                && f.optInt("eid") == id).size());
        view.put("share", Store.obj("title", event.optString("title"), "content", event.optString("desc"),
                "url", store.abs("page/event/" + id), "imageUrl", logo));
        return view;
    }

    static void sortNewest(List<JSONObject> rows) {
        rows.sort(Comparator.comparing((JSONObject e) -> e.optInt("power")).reversed()
                .thenComparing(Comparator.comparing((JSONObject e) -> e.optInt("idd")).reversed()));
    }

    /**
     * The outdoor home: all events, newest first, and on the first page the hot clubs ("hc").
     */
    private static Reply index(Request req) throws Exception {
        Store store = req.store;
        int viewer = req.userId();
        List<JSONObject> rows = new ArrayList<JSONObject>(store.table("event").values());
        sortNewest(rows);
        JSONObject data = Store.pageByCur(rows, req.num("curPage"), e -> eventView(store, e, viewer));
        if (req.num("curPage") <= 0) {
            JSONArray hot = new JSONArray();
            for (JSONObject club : ClubApi.hotClubs(store)) {
                if (hot.length() == ClubApi.HOT_CLUBS) {
                    break;
                }
                hot.put(ClubApi.clubView(store, club, viewer));
            }
            data.put("hc", hot);
        }
        return Reply.ok(data);
    }

    /**
     * The events of club cid, with the club itself.
     */
    private static Reply indexInClub(Request req) throws Exception {
        Store store = req.store;
        int viewer = req.userId();
        JSONObject club = ClubApi.club(store, req.num("cid"));
        if (club == null) {
            throw Reply.refuse("俱乐部不存在或已解散");
        }
        int clubId = club.optInt("idd");
        List<JSONObject> rows = store.select("event", e -> e.optInt("clubId") == clubId);
        JSONObject data = Store.pageByFromId(rows, req.num("fromId"), e -> eventView(store, e, viewer));
        data.put("club", ClubApi.clubView(store, club, viewer));
        return Reply.ok(data);
    }

    /** The events user "id" made. */
    private static Reply indexMy(Request req) throws Exception {
        Store store = req.store;
        int userId = req.num("id") > 0 ? req.num("id") : req.userId();
        int viewer = req.userId();
        List<JSONObject> rows = store.select("event", e -> e.optInt("userId") == userId);
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), e -> eventView(store, e, viewer)));
    }

    /** The events user "id" joined (not the ones he made). */
    private static Reply indexMyJoin(Request req) throws Exception {
        Store store = req.store;
        int userId = req.num("id") > 0 ? req.num("id") : req.userId();
        int viewer = req.userId();
        List<JSONObject> rows = store.select("event", e -> ClubApi.role(store, 2, e.optInt("idd"), userId) == ClubApi.ROLE_MEMBER);
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), e -> eventView(store, e, viewer)));
    }

    /** The event's page: counts a view. */
    private static Reply view(Request req) throws Exception {
        JSONObject event = requireEvent(req.store, req.num("id"));
        event.put("viewCount", event.optInt("viewCount") + 1);
        return Reply.ok(eventView(req.store, event, req.userId()));
    }

    /** The chat's group-info lookup: the event without counting a view. */
    private static Reply viewForRC(Request req) throws Exception {
        JSONObject event = requireEvent(req.store, req.num("id"));
        return Reply.ok(eventView(req.store, event, req.userId()));
    }

    /** The fields event/createApi and event/updateApi share. */
    private static void readEvent(Request req, JSONObject event) throws Exception {
        String title = req.str("title");
        String address = req.str("address");
        String desc = req.str("description");
        if (title.isEmpty() || title.length() > 30) {
            throw Reply.refuse("活动名称为1-30个字");
        }
        LocalDateTime start = parseTime(req.str("startTime"));
        if (start == null) {
            throw Reply.refuse("请选择开始时间");
        }
        if (start.isBefore(LocalDateTime.now())) {
            throw Reply.refuse("开始时间不能早于当前时间");
        }
        if (address.isEmpty() || address.length() > 20) {
            throw Reply.refuse("活动地点为1-20个字");
        }
        if (desc.isEmpty() || desc.length() > 3000) {
            throw Reply.refuse("活动介绍为1-3000个字");
        }
        int limit = req.num("limitCount");
        if (limit < 1 || limit > 200) {
            throw Reply.refuse("最大参与人数为1-200");
        }
        event.put("title", title);
        event.put("startTime", start.format(Store.TIME));
        event.put("applyEndTime", start.format(Store.TIME));
        event.put("address", address);
        event.put("desc", desc);
        event.put("limitCount", limit);
    }

    /**
     * A new event, open at once; with cid it belongs to that club, which the maker must be a
     * member of.
     */
    private static Reply create(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        int clubId = 0;
        if (req.num("cid") > 0) {
            JSONObject club = ClubApi.club(store, req.num("cid"));
            if (club == null) {
                throw Reply.refuse("俱乐部不存在或已解散");
            }
            clubId = club.optInt("idd");
            if (ClubApi.membership(store, 1, clubId, userId) == null) {
                throw Reply.refuse("加入俱乐部后才能发起活动");
            }
        }
        String now = Store.now();
        JSONObject event = Store.obj("status", 1, "hot", 0, "power", 0, "userId", userId, "clubId", clubId,
                "logo", "", "latitude", 0.0, "longitude", 0.0, "contact", "", "priceType", 0, "price", "",
                "joinLimit", 0, "joinMemberLimit", 0, "viewCount", 0, "commentCount", 0, "tagids", "",
                "applyStartTime", now, "endTime", "", "updateTime", now, "addTime", now);
        readEvent(req, event);
        store.insert("event", event);
        ClubApi.addMember(store, 2, event.optInt("idd"), userId, ClubApi.ROLE_CREATOR);
        return Reply.ok();
    }

    private static JSONObject ownOpenEvent(Request req, int userId) throws Reply.Refusal {
        JSONObject event = requireEvent(req.store, req.num("id"));
        if (event.optInt("userId") != userId) {
            throw Reply.refuse("只有活动发起人才能操作");
        }
        int status = status(event);
        if (status == 7) {
            throw Reply.refuse("活动已取消");
        }
        if (status != 1 && status != 2) {
            throw Reply.refuse("活动已开始或已结束");
        }
        return event;
    }

    private static Reply update(Request req) throws Exception {
        int userId = req.requireUser().optInt("idd");
        JSONObject event = ownOpenEvent(req, userId);
        if (req.num("limitCount") < ClubApi.members(req.store, 2, event.optInt("idd")).size()) {
            throw Reply.refuse("最大参与人数不能少于已参加人数");
        }
        readEvent(req, event);
        event.put("updateTime", Store.now());
        return Reply.ok();
    }

    /** The maker cancels the event (status 7); it stays in the lists. */
    private static Reply delete(Request req) throws Exception {
        int userId = req.requireUser().optInt("idd");
        JSONObject event = ownOpenEvent(req, userId);
        event.put("status", 7);
        event.put("updateTime", Store.now());
        return Reply.ok();
    }

    private static Reply quit(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        JSONObject event = requireEvent(store, req.num("id"));
        JSONObject member = ClubApi.membership(store, 2, event.optInt("idd"), userId);
        if (member == null) {
            throw Reply.refuse("你没有参加该活动");
        }
        if (member.optInt("role") == ClubApi.ROLE_CREATOR) {
            throw Reply.refuse("发起人不能退出活动，可以取消活动");
        }
        store.table("clubMember").remove(member.optInt("idd"));
        return Reply.ok();
    }
}
