/*
 * Part of the stand-in for the app's HTTP backend: classified ads ("deals", deal/*) of four
 * kinds: dealKind 1 used goods, 2 house, 3 job, 5 carpool. Status 1 is open, 2 cancelled, 3
 * ended; a deleted deal gets status 6 and drops out of every list.
 */
package stubserver;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class DealApi {

    private static final String[] GOODS_KEYS = { "title", "categoryId", "pCategoryId", "newOldPercent", "priceType", "price" };
    private static final String[] HOUSE_KEYS = { "kind", "title", "price", "houseArea" };
    private static final String[] JOB_KEYS = { "kind", "jobTitle", "company", "salary", "totalNumber", "jobAddress",
            "education", "experience" };
    private static final String[] CARPOOL_KEYS = { "kind", "seatNum", "remainingSeatNum", "price", "carModel",
            "startTimeMessage", "startPlace", "startLatitude", "startLongitude", "endPlace", "endLatitude",
            "endLongitude", "startTime" };
    /** Keys the app sends as numbers; the rest are text. */
    private static final String INT_KEYS = ",categoryId,pCategoryId,newOldPercent,priceType,kind,houseArea,seatNum,remainingSeatNum,";

    private DealApi() {
    }

    static void register(Map<String, StubServer.Api> routes) {
        routes.put("deal/indexApi", DealApi::index);
        routes.put("deal/searchByKeyApi", DealApi::search);
        routes.put("deal/createApi", DealApi::create);
        routes.put("deal/viewApi", DealApi::view);
        routes.put("deal/favoriteApi", DealApi::favorite);
        routes.put("deal/deleteApi", DealApi::delete);
        routes.put("deal/updateStatusApi", DealApi::updateStatus);
        routes.put("deal/indexMyApi", DealApi::indexMy);
        routes.put("deal/indexMyFavoriteApi", DealApi::indexMyFavorite);
    }

    private static String[] kindKeys(int dealKind) {
        switch (dealKind) {
        case 1:
            return GOODS_KEYS;
        case 2:
            return HOUSE_KEYS;
        case 3:
            return JOB_KEYS;
        case 5:
            return CARPOOL_KEYS;
        default:
            return null;
        }
    }

    private static JSONObject deal(Store store, int dealId) {
        JSONObject deal = store.table("deal").get(dealId);
        return deal != null && deal.optInt("status") != 6 ? deal : null;
    }

    private static void sortNewest(List<JSONObject> rows) {
        rows.sort(Comparator.comparing((JSONObject d) -> d.optInt("power")).reversed()
                .thenComparing(Comparator.comparing((JSONObject d) -> d.optInt("idd")).reversed()));
    }

    /**
     * A deal as the app reads it: the base keys, the keys of its kind, the poster and the
     * viewer's favorite flag.
     */
    static JSONObject dealView(Store store, JSONObject deal, int viewer) throws JSONException {
        JSONObject view = Store.copy(deal);
        int id = deal.optInt("idd");
        String images = store.absList(deal.optString("images"));
        view.put("images", images);
        view.put("imageCount", images.isEmpty() ? 0 : images.split(";").length);
        view.put("user", store.userView(store.users.get(deal.optInt("userId"))));
        view.put("favorited", store.first("dealFav", f -> f.optInt("dealId") == id && f.optInt("userId") == viewer) != null ? 1 : 0);
        String title = deal.optInt("dealKind") == 3 ? deal.optString("jobTitle")
                : deal.optInt("dealKind") == 5 ? deal.optString("startPlace") + " - " + deal.optString("endPlace")
                : deal.optString("title");
        view.put("share", Store.obj("title", title, "content", deal.optString("desc"),
                "url", store.abs("page/deal/" + id), "imageUrl", images.isEmpty() ? "" : images.split(";")[0]));
        return view;
    }

    /**
     * The open list of one kind; supplyOrDemand filters when > 0, and pCategoryId filters the
     * house kind (dealKind 2) or the goods category (dealKind 1) when > 0.
     */
    private static Reply index(Request req) throws Exception {
        Store store = req.store;
        int dealKind = req.num("dealKind");
        int supplyOrDemand = req.num("supplyOrDemand");
        int category = req.num("pCategoryId");
        int viewer = req.userId();
        List<JSONObject> rows = store.select("deal", d -> d.optInt("status") != 6 && d.optInt("dealKind") == dealKind
                && (supplyOrDemand == 0 || d.optInt("supplyOrDemand") == supplyOrDemand)
                && (category == 0 || (dealKind == 2 ? d.optInt("kind") : d.optInt("pCategoryId")) == category));
        sortNewest(rows);
        return Reply.ok(Store.pageByCur(rows, req.num("curPage"), d -> dealView(store, d, viewer)));
    }

    private static Reply search(Request req) throws Exception {
        Store store = req.store;
        int dealKind = req.num("dealKind");
        String key = req.str("key");
        if (key.isEmpty()) {
            throw Reply.refuse("请输入关键字");
        }
        int viewer = req.userId();
        List<JSONObject> rows = store.select("deal", d -> d.optInt("status") != 6 && d.optInt("dealKind") == dealKind
                && (d.optString("title") + "\n" + d.optString("desc") + "\n" + d.optString("jobTitle") + "\n"
                        + d.optString("company") + "\n" + d.optString("startPlace") + "\n" + d.optString("endPlace"))
                        .contains(key));
        sortNewest(rows);
        return Reply.ok(Store.pageByCur(rows, req.num("curPage"), d -> dealView(store, d, viewer)));
    }

    /**
     * Posts a deal and answers it as "baseinfo" with a tip, so that the app offers to share it
     * and opens it.
     */
    private static Reply create(Request req) throws Exception {
        Store store = req.store;
        JSONObject user = req.requireUser();
        int dealKind = req.num("dealKind");
        String[] keys = kindKeys(dealKind);
        if (keys == null) {
            throw Reply.refuse("参数错误");
        }
        int supplyOrDemand = req.num("supplyOrDemand");
        if (supplyOrDemand != 1 && supplyOrDemand != 2) {
            throw Reply.refuse("参数错误");
        }
        String required = dealKind == 3 ? "jobTitle" : dealKind == 5 ? "startPlace" : "title";
        if (req.str(required).isEmpty() || (dealKind == 5 && req.str("endPlace").isEmpty())) {
            throw Reply.refuse("请填写完整信息");
        }
        if (req.str("description").length() > 1000) {
            throw Reply.refuse("描述最多1000个字");
        }
        String images = store.canonList(req.str("images"));
        if (!images.isEmpty() && images.split(";").length > 8) {
            throw Reply.refuse("最多8张图片");
        }
        String now = Store.now();
        JSONObject deal = Store.obj("dealKind", dealKind, "status", 1, "power", 0, "supplyOrDemand", supplyOrDemand,
                "userId", user.optInt("idd"), "dealPerson", req.str("dealPerson"), "dealPhone", req.str("dealPhone"),
                "desc", req.str("description"), "images", images, "address", req.str("address"),
                "latitude", req.num("latitude") / 1e6, "longitude", req.num("longitude") / 1e6,
                "commentCount", 0, "updateTime", now, "addTime", now);
        for (String key : keys) {
            if (key.endsWith("Latitude") || key.endsWith("Longitude")) {
                deal.put(key, req.num(key) / 1e6);
            } else if (INT_KEYS.contains("," + key + ",") || (dealKind == 5 && key.equals("price"))) {
                deal.put(key, req.num(key));
            } else {
                deal.put(key, req.str(key));
            }
        }
        store.insert("deal", deal);
        return Reply.ok(Store.obj("baseinfo", dealView(store, deal, user.optInt("idd")), "tipMsg", "发布成功"));
    }

    /**
     * The deal with the viewer's "favorited".
     */
    private static Reply view(Request req) throws Exception {
        JSONObject deal = deal(req.store, req.num("dealId"));
        if (deal == null) {
            throw Reply.refuse("信息不存在或已被删除");
        }
        return Reply.ok(dealView(req.store, deal, req.userId()));
    }

    /**
     * doType 1 adds the deal to the user's favorites, 3 removes it; answers the new "favorited".
     */
    private static Reply favorite(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        int dealId = req.num("dealId");
        JSONObject mark = store.first("dealFav", f -> f.optInt("dealId") == dealId && f.optInt("userId") == userId);
        int doType = req.num("doType");
        if (doType == 1) {
            JSONObject deal = deal(store, dealId);
            if (deal == null) {
                throw Reply.refuse("信息不存在或已被删除");
            }
            if (mark == null) {
                store.insert("dealFav", Store.obj("userId", userId, "dealId", dealId,
                        "dealKind", deal.optInt("dealKind"), "addTime", Store.now()));
            }
            return Reply.ok(Store.obj("favorited", 1));
        } else if (doType == 3) {
            if (mark != null) {
                store.table("dealFav").remove(mark.optInt("idd"));
            }
            return Reply.ok(Store.obj("favorited", 0));
        }
        throw Reply.refuse("参数错误");
    }

    private static JSONObject ownDeal(Request req) throws Reply.Refusal {
        int userId = req.requireUser().optInt("idd");
        JSONObject deal = deal(req.store, req.num("dealId"));
        if (deal == null) {
            throw Reply.refuse("信息不存在或已被删除");
        }
        if (deal.optInt("userId") != userId) {
            throw Reply.refuse("只能修改自己发布的信息");
        }
        return deal;
    }

    private static Reply delete(Request req) throws Exception {
        ownDeal(req).put("status", 6);
        return Reply.ok();
    }

    /**
     * The poster sets the status (1 open, 2 cancelled, 3 ended) and, for carpool, the seats left.
     */
    private static Reply updateStatus(Request req) throws Exception {
        JSONObject deal = ownDeal(req);
        int status = req.num("status");
        if (status < 1 || status > 3) {
            throw Reply.refuse("参数错误");
        }
        if (deal.optInt("dealKind") == 5 && req.has("remainingSeatNum")) {
            int seats = req.num("remainingSeatNum");
            if (seats < 0 || seats > deal.optInt("seatNum")) {
                throw Reply.refuse("剩余座位数不对");
            }
            deal.put("remainingSeatNum", seats);
        }
        deal.put("status", status);
        deal.put("updateTime", Store.now());
        return Reply.ok();
    }

    /**
     * The deals of one kind that user "id" (or "userId") posted, newest first.
     */
    private static Reply indexMy(Request req) throws Exception {
        Store store = req.store;
        int userId = req.num("id") > 0 ? req.num("id") : req.num("userId");
        int dealKind = req.num("dealKind");
        int viewer = req.userId();
        List<JSONObject> rows = store.select("deal", d -> d.optInt("status") != 6 && d.optInt("userId") == userId
                && d.optInt("dealKind") == dealKind);
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), d -> dealView(store, d, viewer)));
    }

    private static Reply indexMyFavorite(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        int dealKind = req.num("dealKind");
        List<JSONObject> rows = store.select("dealFav", f -> f.optInt("userId") == userId
                && f.optInt("dealKind") == dealKind && deal(store, f.optInt("dealId")) != null);
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), f -> Store.obj("idd", f.optInt("idd"),
                "dealId", f.optInt("dealId"), "addTime", f.optString("addTime"),
                "dealItem", dealView(store, deal(store, f.optInt("dealId")), userId))));
    }
}
