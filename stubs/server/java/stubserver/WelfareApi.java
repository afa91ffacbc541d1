/*
 * Part of the stand-in for the app's HTTP backend: the welfare offers of the data file beyond
 * their list (which is SiteApi's welfare/indexApi): the detail (welfare/viewApi), reserving one
 * (welfare/reserveApi: the offer must be running, in stock, within the per-user limit, and the
 * user must have the score it needs, which is taken), the user's orders with their consume codes
 * (welfare/indexMyApi, welfare/viewOrderApi), the people who bought (welfare/indexUserApi) and the
 * evaluations with their replies (welfare/indexEvaluateApi, welfare/evaluateApi,
 * welfare/evaluateReplyApi, welfare/indexEvaluateReplyApi). The offer's counters (soldCount,
 * viewCount, evaluateCount, evaluateScore) are kept on the store's copy of the offer, so the list
 * shows them too. Order status: 1 not used yet, 2 used and waiting for an evaluation, 3 done, 4
 * expired (past the offer's consumeEndTime). The shop's side of using a code has no screen in the
 * app; StubServer.consume does it.
 */
package stubserver;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WelfareApi {

    private static final int PREVIEW_USERS = 8;
    private static final int PREVIEW_EVALUATES = 2;

    private WelfareApi() {
    }

    static void register(Map<String, StubServer.Api> routes) {
        routes.put("welfare/viewApi", WelfareApi::view);
        routes.put("welfare/reserveApi", WelfareApi::reserve);
        routes.put("welfare/indexMyApi", WelfareApi::indexMy);
        routes.put("welfare/viewOrderApi", WelfareApi::viewOrder);
        routes.put("welfare/indexUserApi", WelfareApi::indexUser);
        routes.put("welfare/indexEvaluateApi", WelfareApi::indexEvaluate);
        routes.put("welfare/evaluateApi", WelfareApi::evaluate);
        routes.put("welfare/evaluateReplyApi", WelfareApi::evaluateReply);
        routes.put("welfare/indexEvaluateReplyApi", WelfareApi::indexEvaluateReply);
    }

    private static JSONObject goods(Store store, int welfareId) {
        return Store.byId(store.op.optJSONArray("welfare"), String.valueOf(welfareId));
    }

    private static JSONObject existingGoods(Store store, int welfareId) throws Reply.Refusal {
        JSONObject goods = goods(store, welfareId);
        if (goods == null) {
            throw Reply.refuse("该福利不存在");
        }
        return goods;
    }

    /** The offer's list view with its shop. */
    private static JSONObject goodsView(Store store, JSONObject goods, int viewer) throws JSONException {
        JSONObject view = SiteApi.goodsView(store, goods);
        JSONObject shop = ShopApi.shop(store, goods.optInt("shopId"));
        if (shop != null) {
            view.put("shop", ShopApi.shopView(store, shop, viewer));
        }
        return view;
    }

    /** Marks an unused order whose consume time is over as expired. */
    private static JSONObject order(Store store, JSONObject order) throws JSONException {
        if (order.optInt("status") == 1) {
            JSONObject goods = goods(store, order.optInt("welfareId"));
            String end = goods == null ? "" : SiteApi.goodsView(store, goods).optString("consumeEndTime");
            if (!end.isEmpty() && end.compareTo(Store.now()) < 0) {
                order.put("status", 4);
            }
        }
        return order;
    }

    /**
     * An order with its offer; the consume code only for its owner.
     */
    private static JSONObject orderView(Store store, JSONObject order, int viewer) throws JSONException {
        JSONObject view = Store.copy(order(store, order));
        JSONObject goods = goods(store, order.optInt("welfareId"));
        if (goods != null) {
            view.put("welfare", goodsView(store, goods, viewer));
        }
        view.put("user", store.userView(store.users.get(order.optInt("userId"))));
        if (order.optInt("userId") != viewer) {
            view.put("consumeCode", "");
        }
        return view;
    }

    private static JSONObject evaluateView(Store store, JSONObject e) throws JSONException {
        JSONObject view = Store.copy(e);
        String images = store.absList(e.optString("images"));
        view.put("images", images);
        view.put("imageCount", images.isEmpty() ? 0 : images.split(";").length);
        view.put("user", store.userView(store.users.get(e.optInt("userId"))));
        return view;
    }

    /**
     * The offer with its shop, its newest buyers (each once) and evaluations; counts a view.
     */
    private static Reply view(Request req) throws Exception {
        Store store = req.store;
        JSONObject goods = existingGoods(store, req.num("welfareId"));
        int id = goods.optInt("idd");
        goods.put("viewCount", goods.optInt("viewCount") + 1);
        JSONObject view = goodsView(store, goods, req.userId());
        JSONArray users = new JSONArray();
        Set<Integer> shown = new HashSet<Integer>();
        for (JSONObject order : Store.reversed(store.select("welfareOrder", o -> o.optInt("welfareId") == id))) {
            JSONObject buyer = store.users.get(order.optInt("userId"));
            if (users.length() == PREVIEW_USERS) {
                break;
            }
            if (buyer != null && !shown.contains(buyer.optInt("idd"))) {
                shown.add(buyer.optInt("idd"));
                users.put(store.userView(buyer));
            }
        }
        view.put("users", users);
        JSONArray evaluates = new JSONArray();
        for (JSONObject e : Store.reversed(store.select("welfareEvaluate", e -> e.optInt("welfareId") == id))) {
            if (evaluates.length() == PREVIEW_EVALUATES) {
                break;
            }
            evaluates.put(evaluateView(store, e));
        }
        view.put("evaluates", evaluates);
        return Reply.ok(view);
    }

    /**
     * Takes one of the offer for the user: the offer must be running (status 6) and in stock,
     * the user under its limit and holding the score it needs, which is taken; a group buy's
     * reward score is given. Answers the new order with its consume code.
     */
    private static Reply reserve(Request req) throws Exception {
        Store store = req.store;
        JSONObject user = req.requireUser();
        int userId = user.optInt("idd");
        JSONObject goods = existingGoods(store, req.num("welfareId"));
        int id = goods.optInt("idd");
        JSONObject view = SiteApi.goodsView(store, goods);
        String action = goods.optInt("kind") == 1 ? "抢购" : "团购";
        if (view.optInt("status") == 5) {
            throw Reply.refuse(action + "还未开始，请稍后再来");
        }
        if (view.optInt("status") != 6) {
            throw Reply.refuse(action + "已结束");
        }
        if (goods.optInt("totalCount") > 0 && goods.optInt("soldCount") >= goods.optInt("totalCount")) {
            throw Reply.refuse("已经被抢光了");
        }
        int mine = store.select("welfareOrder", o -> o.optInt("welfareId") == id && o.optInt("userId") == userId).size();
        if (goods.optInt("limitCount") > 0 && mine >= goods.optInt("limitCount")) {
            throw Reply.refuse("每人限购" + goods.optInt("limitCount") + "份，您已经参加过了");
        }
        int needScore = goods.optInt("needScore");
        if (user.optInt("score") < needScore) {
            throw Reply.refuse("积分不足，本次" + action + "需要" + needScore + "积分，您现在有" + user.optInt("score") + "积分");
        }
        String now = Store.now();
        if (needScore > 0) {
            user.put("score", user.optInt("score") - needScore);
            store.insert("score", Store.obj("userId", userId, "score", -needScore,
                    "title", action + ": " + goods.optString("title"), "addTime", now));
        }
        int rewardScore = goods.optInt("rewardScore");
        if (rewardScore > 0) {
            user.put("score", user.optInt("score") + rewardScore);
            store.insert("score", Store.obj("userId", userId, "score", rewardScore,
                    "title", "参加" + action + "奖励", "addTime", now));
        }
        goods.put("soldCount", goods.optInt("soldCount") + 1);
        JSONObject order = store.insert("welfareOrder", Store.obj("kind", goods.optInt("kind"), "status", 1,
                "welfareId", id, "userId", userId, "consumeCode", newConsumeCode(store), "consumeTime", "",
                "evaluateTime", "", "addTime", now));
        return Reply.ok(orderView(store, order, userId));
    }

    /**
     * What the offer's shop does at its counter when the customer shows the code: an unused order
     * becomes used and waits for its evaluation. False when no unused order has that code.
     */
    static boolean consume(Store store, String consumeCode) throws JSONException {
        JSONObject order = store.first("welfareOrder", o -> o.optString("consumeCode").equals(consumeCode));
        if (order == null || order(store, order).optInt("status") != 1) {
            return false;
        }
        order.put("status", 2);
        order.put("consumeTime", Store.now());
        return true;
    }

    private static String newConsumeCode(Store store) {
        while (true) {
            String code = String.format("%08d", store.random.nextInt(100000000));
            if (store.first("welfareOrder", o -> o.optString("consumeCode").equals(code)) == null) {
                return code;
            }
        }
    }

    /**
     * The user's orders of one kind (kind 0: all), newest first.
     */
    private static Reply indexMy(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        int kind = req.num("kind");
        List<JSONObject> rows = store.select("welfareOrder", o -> o.optInt("userId") == userId
                && (kind == 0 || o.optInt("kind") == kind));
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), o -> orderView(store, o, userId)));
    }

    /**
     * One of the user's orders (orderId) with the offer and its shop and the consume code.
     */
    private static Reply viewOrder(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        JSONObject order = store.table("welfareOrder").get(req.num("orderId"));
        if (order == null || order.optInt("userId") != userId) {
            throw Reply.refuse("订单不存在");
        }
        return Reply.ok(orderView(store, order, userId));
    }

    /**
     * The people who took the offer, newest first, as orders with their user (no codes).
     */
    private static Reply indexUser(Request req) throws Exception {
        Store store = req.store;
        int id = existingGoods(store, req.num("welfareId")).optInt("idd");
        int viewer = req.userId();
        List<JSONObject> rows = store.select("welfareOrder", o -> o.optInt("welfareId") == id);
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), o -> {
            JSONObject view = Store.copy(order(store, o));
            view.put("user", store.userView(store.users.get(o.optInt("userId"))));
            if (o.optInt("userId") != viewer) {
                view.put("consumeCode", "");
            }
            return view;
        }));
    }

    private static Reply indexEvaluate(Request req) throws Exception {
        Store store = req.store;
        int id = existingGoods(store, req.num("welfareId")).optInt("idd");
        List<JSONObject> rows = store.select("welfareEvaluate", e -> e.optInt("welfareId") == id);
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), e -> evaluateView(store, e)));
    }

    /**
     * An evaluation (level 1-5, content, up to 8 images) by a user holding a used order of the
     * offer that waits for its evaluation (status 2); that order is then done (status 3). Answers
     * the new evaluation.
     */
    private static Reply evaluate(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        JSONObject goods = existingGoods(store, req.num("welfareId"));
        int id = goods.optInt("idd");
        JSONObject order = null;
        for (JSONObject o : store.select("welfareOrder", o -> o.optInt("welfareId") == id && o.optInt("userId") == userId)) {
            if (o.optInt("status") == 2) {
                order = o;
                break;
            }
        }
        if (order == null) {
            throw Reply.refuse("到店消费后才可以评价");
        }
        int level = req.num("level");
        if (level < 1 || level > 5) {
            throw Reply.refuse("请选择评分");
        }
        String content = req.str("content");
        if (content.isEmpty() || content.length() > 500) {
            throw Reply.refuse("评价内容为1-500个字");
        }
        String images = store.canonList(req.str("images"));
        if (!images.isEmpty() && images.split(";").length > 8) {
            throw Reply.refuse("最多8张图片");
        }
        String now = Store.now();
        JSONObject e = store.insert("welfareEvaluate", Store.obj("kind", goods.optInt("kind"), "welfareId", id,
                "userId", userId, "level", level, "content", content, "replyCount", 0, "images", images, "addTime", now));
        order.put("status", 3);
        order.put("evaluateTime", now);
        goods.put("evaluateCount", goods.optInt("evaluateCount") + 1);
        goods.put("evaluateScore", goods.optInt("evaluateScore") + level);
        return Reply.ok(evaluateView(store, e));
    }

    private static Reply evaluateReply(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        JSONObject e = store.table("welfareEvaluate").get(req.num("welfareEvaluateId"));
        if (e == null) {
            throw Reply.refuse("评价不存在");
        }
        String content = req.str("content");
        if (content.isEmpty() || content.length() > 500) {
            throw Reply.refuse("回复内容为1-500个字");
        }
        JSONObject reply = store.insert("welfareEvaluateReply", Store.obj("welfareEvaluateId", e.optInt("idd"),
                "userId", userId, "content", content, "addTime", Store.now()));
        e.put("replyCount", e.optInt("replyCount") + 1);
        return Reply.ok(ShopApi.evaluateView(store, reply));
    }

    /** The replies to one evaluation, oldest first. */
    private static Reply indexEvaluateReply(Request req) throws Exception {
        Store store = req.store;
        int evaluateId = req.num("welfareEvaluateId");
        List<JSONObject> rows = store.select("welfareEvaluateReply", r -> r.optInt("welfareEvaluateId") == evaluateId);
        return Reply.ok(ShopApi.pageOldestFirst(rows, req.num("fromId"), r -> ShopApi.evaluateView(store, r)));
    }
}
