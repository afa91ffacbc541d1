/*
 * Part of the stand-in for the app's HTTP backend: shops (shop/*: lists, search, my shops,
 * create, update, detail, favorites and likes, the album), the shop notice (shopNotice/updateApi)
 * and the evaluations of shops and items with their replies (shop/indexEvaluateApi,
 * shop/evaluateApi, shop/evaluateReplyApi, shop/indexEvaluateReplyApi). A new shop waits for the
 * operator's review (status 0); this stand-in plays the operator and opens it once the
 * "shopReviewSeconds" of the data file have passed. Status 1 is open, 2 rejected, 3 paused, 4
 * closed; the public lists show 1, 3 and 4. The shops of the data file (the ones the welfare
 * offers belong to) are put in the store first, so they get idd 1, 2, ...
 */
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ShopApi {

    /** Most photos an album (of a shop or an item) holds. */
    static final int ALBUM_MAX = 12;

    private ShopApi() {
    }

    static void register(Map<String, StubServer.Api> routes) {
        routes.put("shop/indexApi", ShopApi::index);
        routes.put("shop/searchByKeyApi", ShopApi::search);
        routes.put("shop/indexMyApi", ShopApi::indexMy);
        routes.put("shop/createApi", ShopApi::create);
        routes.put("shop/updateApi", ShopApi::update);
        routes.put("shop/viewApi", ShopApi::view);
        routes.put("shop/favoriteApi", ShopApi::favorite);
        routes.put("shop/indexMyFavoriteApi", ShopApi::indexMyFavorite);
        routes.put("shop/addAPhotoApi", req -> addPhoto(req, shopToManage(req), req.num("shopId") == 0));
        routes.put("shop/updatePhotoApi", req -> updatePhotos(req, shopToManage(req)));
        routes.put("shopNotice/updateApi", ShopApi::updateNotice);
        routes.put("shop/indexEvaluateApi", ShopApi::indexEvaluate);
        routes.put("shop/evaluateApi", ShopApi::evaluate);
        routes.put("shop/evaluateReplyApi", ShopApi::evaluateReply);
        routes.put("shop/indexEvaluateReplyApi", ShopApi::indexEvaluateReply);
    }

    /**
     * Puts the shops of the data file, with their items, in the store.
     */
    static void seed(Store store) throws JSONException {
        JSONArray shops = store.op.optJSONArray("shops");
        String now = Store.now();
        for (int i = 0; shops != null && i < shops.length(); i++) {
            JSONObject seed = shops.getJSONObject(i);
            JSONObject shop = newShop(0, seed.optString("name"), now);
            for (String key : new String[] { "pCategoryId", "areaId", "vip", "entity" }) {
                shop.put(key, seed.optInt(key));
            }
            for (String key : new String[] { "contacts", "businessHours", "brief", "desc", "address", "logo", "images",
                    "notice" }) {
                shop.put(key, seed.optString(key));
            }
            shop.put("latitude", seed.optDouble("latitude", 0));
            shop.put("longitude", seed.optDouble("longitude", 0));
            shop.put("status", 1);
            store.insert("shop", shop);
            JSONArray items = seed.optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                JSONObject row = ItemApi.newItem(shop.optInt("idd"), item.optInt("kind", 1), item.optString("title"),
                        item.optString("desc"), now);
                row.put("price", item.optInt("price"));
                row.put("originPrice", item.optInt("originPrice"));
                row.put("sales", item.optInt("sales", 100));
                row.put("images", item.optString("images"));
                row.put("recommend", item.optInt("recommend"));
                row.put("position", j + 1);
                if (item.optInt("kind") == 3) {
                    LocalDate start = LocalDate.now().plusDays(item.optInt("startsInDays"));
                    row.put("startTime", start + " 00:00:00");
                    row.put("endTime", start.plusDays(item.optInt("lastsDays")) + " 23:59:59");
                }
                store.insert("item", row);
            }
        }
    }

    static JSONObject newShop(int userId, String name, String now) throws JSONException {
        JSONObject shop = Store.obj("status", 0, "power", 0, "categoryId", 0, "pCategoryId", 0, "areaId", 0,
                "marketId", 0, "vip", 0, "userId", userId, "name", name, "contacts", "", "businessHours", "",
                "brief", "", "logo", "", "mappin", "", "validLicense", 0, "license1", "", "license2", "", "desc", "",
                "entity", 0, "address", "", "latitude", 0.0, "longitude", 0.0, "updateTime", now, "addTime", now,
                "commentCount", 0, "images", "", "viewCount", 0, "notice", "");
        return shop;
    }

    // ---- lookups and rights

    /**
     * The operator's review: shops waiting longer than the data file's "shopReviewSeconds" open,
     * and licences waiting as long pass.
     */
    static void review(Store store) throws JSONException {
        LocalDateTime due = LocalDateTime.now().minusSeconds(store.op.optInt("shopReviewSeconds"));
        for (JSONObject shop : store.select("shop", s -> s.optInt("status") == 0)) {
            if (!LocalDateTime.parse(shop.optString("addTime"), Store.TIME).isAfter(due)) {
                shop.put("status", 1);
            }
        }
        for (JSONObject identify : store.select("shopIdentify", s -> s.optInt("status") == 3)) {
            if (!LocalDateTime.parse(identify.optString("addTime"), Store.TIME).isAfter(due)) {
                identify.put("status", 1);
                JSONObject shop = store.table("shop").get(identify.optInt("shopId"));
                if (shop != null) {
                    shop.put("validLicense", 1);
                    shop.put("license1", identify.optString("license1"));
                    shop.put("license2", identify.optString("license2"));
                }
            }
        }
    }

    static JSONObject shop(Store store, int shopId) throws JSONException {
        review(store);
        return store.table("shop").get(shopId);
    }

    /** Shown to everyone: open, paused or closed. */
    static boolean isPublic(JSONObject shop) {
        int status = shop.optInt("status");
        return status == 1 || status == 3 || status == 4;
    }

    /** The boss: the shop's creator or a member of kind 3. */
    static boolean isBoss(Store store, JSONObject shop, int userId) {
        if (userId == 0) {
            return false;
        }
        int shopId = shop.optInt("idd");
        return shop.optInt("userId") == userId || store.first("shopMember", m -> m.optInt("shopId") == shopId
                && m.optInt("userId") == userId && m.optInt("kind") == 3) != null;
    }

    /** The boss or an employee. */
    static boolean isManager(Store store, JSONObject shop, int userId) {
        int shopId = shop.optInt("idd");
        return isBoss(store, shop, userId) || (userId != 0 && store.first("shopMember",
                m -> m.optInt("shopId") == shopId && m.optInt("userId") == userId) != null);
    }

    /**
     * The shop of "shopId" that the logged-in user manages; refuses otherwise.
     */
    static JSONObject managedShop(Request req, int shopId) throws Exception {
        int userId = req.requireUser().optInt("idd");
        JSONObject shop = shop(req.store, shopId);
        if (shop == null) {
            throw Reply.refuse("店铺不存在");
        }
        if (!isManager(req.store, shop, userId)) {
            throw Reply.refuse("只有店主和店员可以管理店铺");
        }
        return shop;
    }

    /** For the album calls: shopId 0 is a shop not yet made, so nothing to store. */
    private static JSONObject shopToManage(Request req) throws Exception {
        req.requireUser();
        return req.num("shopId") == 0 ? null : managedShop(req, req.num("shopId"));
    }

    // ---- views

    /**
     * A shop as the lists read it, with the viewer's favorite and like flags.
     */
    static JSONObject shopView(Store store, JSONObject shop, int viewer) throws JSONException {
        JSONObject view = Store.copy(shop);
        int id = shop.optInt("idd");
        String logo = store.abs(shop.optString("logo"));
        view.put("logo", logo);
        view.put("images", store.absList(shop.optString("images")));
        view.put("license1", store.abs(shop.optString("license1")));
        view.put("license2", store.abs(shop.optString("license2")));
        view.put("user", store.userView(store.users.get(shop.optInt("userId"))));
        view.put("evaluateCount", store.select("shopEvaluate", e -> e.optInt("shopId") == id).size());
        view.put("favoriteCount", store.select("shopFav", f -> f.optInt("shopId") == id).size());
        view.put("supportCount", store.select("shopLike", f -> f.optInt("shopId") == id).size());
        view.put("favorited", store.first("shopFav", f -> f.optInt("shopId") == id && f.optInt("userId") == viewer) != null ? 1 : 0);
        view.put("supported", store.first("shopLike", f -> f.optInt("shopId") == id && f.optInt("userId") == viewer) != null ? 1 : 0);
        view.put("share", Store.obj("title", shop.optString("name"), "content",
                shop.optString("brief").isEmpty() ? shop.optString("desc") : shop.optString("brief"),
                "url", store.abs("page/shop/" + id), "imageUrl", logo));
        return view;
    }

    /**
     * The detail: the list view plus the current promotion, the newest welfare offers of both
     * kinds, the first goods and the newest evaluations.
     */
    private static JSONObject detailView(Store store, JSONObject shop, int viewer) throws JSONException {
        JSONObject view = shopView(store, shop, viewer);
        int id = shop.optInt("idd");
        JSONObject sales = ItemApi.currentSales(store, id);
        if (sales != null) {
            view.put("sales", ItemApi.itemView(store, sales, viewer, false));
        }
        JSONArray welfare = store.op.optJSONArray("welfare");
        for (int i = 0; welfare != null && i < welfare.length(); i++) {
            JSONObject goods = welfare.getJSONObject(i);
            if (goods.optInt("shopId") != id) {
                continue;
            }
            String key = goods.optInt("kind") == 1 ? "welfare0YuanSales" : "welfareTuanGou";
            JSONObject shown = view.optJSONObject(key);
            if (shown == null || shown.optInt("idd") < goods.optInt("idd")) {
                view.put(key, SiteApi.goodsView(store, goods));
            }
        }
        List<JSONObject> items = ItemApi.shopItems(store, id);
        JSONArray shopItems = new JSONArray();
        for (JSONObject item : items.subList(0, Math.min(4, items.size()))) {
            shopItems.put(ItemApi.itemView(store, item, viewer, false));
        }
        view.put("shopItems", shopItems);
        view.put("shopItemsTotal", items.size());
        JSONArray evaluates = new JSONArray();
        for (JSONObject e : Store.reversed(store.select("shopEvaluate", e -> e.optInt("shopId") == id))) {
            if (evaluates.length() == 3) {
                break;
            }
            evaluates.put(evaluateView(store, e));
        }
        view.put("evaluates", evaluates);
        return view;
    }

    private static void sortShops(List<JSONObject> rows) {
        rows.sort(Comparator.comparing((JSONObject s) -> s.optInt("status") == 1 ? 0 : 1)
                .thenComparing(Comparator.comparing((JSONObject s) -> s.optInt("power")).reversed())
                .thenComparing(Comparator.comparing((JSONObject s) -> s.optInt("vip")).reversed())
                .thenComparing(Comparator.comparing((JSONObject s) -> s.optInt("idd")).reversed()));
    }

    // ---- lists

    /**
     * The public shops of one product category (pCategoryId, 0 = all) and area (areaId, 0 = all).
     */
    private static Reply index(Request req) throws Exception {
        Store store = req.store;
        review(store);
        int category = req.num("pCategoryId");
        int areaId = req.num("areaId");
        int viewer = req.userId();
        List<JSONObject> rows = store.select("shop", s -> isPublic(s)
                && (category == 0 || s.optInt("pCategoryId") == category)
                && (areaId == 0 || s.optInt("areaId") == areaId));
        sortShops(rows);
        return Reply.ok(Store.pageByCur(rows, req.num("curPage"), s -> shopView(store, s, viewer)));
    }

    private static Reply search(Request req) throws Exception {
        Store store = req.store;
        review(store);
        String key = req.str("key");
        if (key.isEmpty()) {
            throw Reply.refuse("请输入关键字");
        }
        int viewer = req.userId();
        List<JSONObject> rows = store.select("shop", s -> isPublic(s) && (s.optString("name") + "\n"
                + s.optString("brief") + "\n" + s.optString("desc") + "\n" + s.optString("address")).contains(key));
        sortShops(rows);
        return Reply.ok(Store.pageByCur(rows, req.num("curPage"), s -> shopView(store, s, viewer)));
    }

    /**
     * The shops user "userId" owns or works in, newest first; others see only the public ones.
     */
    private static Reply indexMy(Request req) throws Exception {
        Store store = req.store;
        review(store);
        int userId = req.num("userId") > 0 ? req.num("userId") : req.requireUser().optInt("idd");
        int viewer = req.userId();
        List<JSONObject> rows = Store.reversed(store.select("shop", s -> isManager(store, s, userId)
                && (viewer == userId || isPublic(s))));
        return Reply.ok(Store.pageByCur(rows, req.num("curPage"), s -> shopView(store, s, viewer)));
    }

    // ---- create, update, view

    private static void checkFields(Request req) throws Reply.Refusal {
        if (req.str("contacts").isEmpty() || req.str("contacts").length() > 60) {
            throw Reply.refuse("联系电话为1-60位");
        }
        if (req.str("businessHours").isEmpty() || req.str("businessHours").length() > 60) {
            throw Reply.refuse("营业时间为1-60位");
        }
        if (req.str("address").isEmpty() || req.str("address").length() > 30) {
            throw Reply.refuse("地址为1-30个字");
        }
        if (req.str("brief").isEmpty() || req.str("brief").length() > 30) {
            throw Reply.refuse("签名为1-30个字");
        }
        if (req.str("description").isEmpty() || req.str("description").length() > 1000) {
            throw Reply.refuse("详细描述为1-1000个字");
        }
    }

    private static void putFields(Request req, JSONObject shop) throws JSONException {
        shop.put("areaId", req.num("areaId"));
        shop.put("contacts", req.str("contacts"));
        shop.put("businessHours", req.str("businessHours"));
        shop.put("address", req.str("address"));
        shop.put("latitude", req.num("latitude") / 1e6);
        shop.put("longitude", req.num("longitude") / 1e6);
        shop.put("brief", req.str("brief"));
        shop.put("desc", req.str("description"));
        if (!req.str("logo").isEmpty()) {
            shop.put("logo", req.store.canon(req.str("logo")));
        }
        shop.put("updateTime", Store.now());
    }

    /**
     * A new shop waits for review; its creator becomes its boss (a member of kind 3).
     */
    private static Reply create(Request req) throws Exception {
        Store store = req.store;
        JSONObject user = req.requireUser();
        String name = req.str("name");
        if (name.length() < 2 || name.length() > 15) {
            throw Reply.refuse("店名为2-15个字");
        }
        if (store.first("shop", s -> s.optString("name").equals(name)) != null) {
            throw Reply.refuse("该店铺名称已被使用");
        }
        checkFields(req);
        if (req.str("logo").isEmpty()) {
            throw Reply.refuse("请添加店面形象");
        }
        String now = Store.now();
        JSONObject shop = newShop(user.optInt("idd"), name, now);
        shop.put("entity", req.num("entity") == 1 ? 1 : 0);
        putFields(req, shop);
        store.insert("shop", shop);
        store.insert("shopMember", Store.obj("shopId", shop.optInt("idd"), "kind", 3, "position", 0,
                "userId", user.optInt("idd"), "name", user.optString("username"), "phone", user.optString("phone"),
                "desc", "", "addTime", now));
        return Reply.ok();
    }

    private static Reply update(Request req) throws Exception {
        JSONObject shop = managedShop(req, req.num("shopId"));
        checkFields(req);
        putFields(req, shop);
        return Reply.ok();
    }

    /**
     * The detail of a shop; counts a view. A shop still under review is shown to its own people
     * only.
     */
    private static Reply view(Request req) throws Exception {
        Store store = req.store;
        JSONObject shop = shop(store, req.num("shopId"));
        if (shop == null || (!isPublic(shop) && !isManager(store, shop, req.userId()))) {
            throw Reply.refuse("店铺不存在或正在审核");
        }
        shop.put("viewCount", shop.optInt("viewCount") + 1);
        return Reply.ok(detailView(store, shop, req.userId()));
    }

    // ---- favorites and likes

    /**
     * doType 1 / -1 adds / removes the favorite, 2 / -2 the like; answers the new count.
     */
    private static Reply favorite(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        int shopId = req.num("shopId");
        int doType = req.num("doType");
        String table = Math.abs(doType) == 1 ? "shopFav" : Math.abs(doType) == 2 ? "shopLike" : null;
        if (table == null) {
            throw Reply.refuse("参数错误");
        }
        JSONObject mark = store.first(table, f -> f.optInt("shopId") == shopId && f.optInt("userId") == userId);
        if (doType > 0) {
            JSONObject shop = shop(store, shopId);
            if (shop == null || !isPublic(shop)) {
                throw Reply.refuse("店铺不存在");
            }
            if (mark == null) {
                store.insert(table, Store.obj("userId", userId, "shopId", shopId, "addTime", Store.now()));
            }
        } else if (mark != null) {
            store.table(table).remove(mark.optInt("idd"));
        }
        return Reply.ok(store.select(table, f -> f.optInt("shopId") == shopId).size());
    }

    private static Reply indexMyFavorite(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        review(store);
        List<JSONObject> rows = store.select("shopFav", f -> f.optInt("userId") == userId
                && store.table("shop").containsKey(f.optInt("shopId")));
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), f -> Store.obj("idd", f.optInt("idd"),
                "type", 1, "shopId", f.optInt("shopId"), "addTime", f.optString("addTime"),
                "shop", shopView(store, store.table("shop").get(f.optInt("shopId")), userId))));
    }

    // ---- album (shops and items alike)

    /**
     * Adds the uploaded "url" to the album of owner (a shop or item record) and answers the whole
     * album as absolute URLs joined by ";", the new one last. Without an owner (an item not made
     * yet) only the new photo's URL is answered; the app sends it with the new item.
     */
    static Reply addPhoto(Request req, JSONObject owner, boolean noOwner) throws Exception {
        Store store = req.store;
        String url = store.canon(req.str("url"));
        if (url.isEmpty()) {
            throw Reply.refuse("请选择图片");
        }
        if (owner == null) {
            if (!noOwner) {
                throw Reply.refuse("参数错误");
            }
            return Reply.ok(store.abs(url));
        }
        String album = owner.optString("images");
        if (!album.isEmpty() && album.split(";").length >= ALBUM_MAX) {
            throw Reply.refuse("最多" + ALBUM_MAX + "张图片");
        }
        album = album.isEmpty() ? url : album + ";" + url;
        owner.put("images", album);
        owner.put("updateTime", Store.now());
        return Reply.ok(store.absList(album));
    }

    /**
     * Sets the album of owner to "urls" (the photos in their new order; absent ones are dropped).
     */
    static Reply updatePhotos(Request req, JSONObject owner) throws Exception {
        if (owner == null) {
            throw Reply.refuse("参数错误");
        }
        String album = req.store.canonList(req.str("urls"));
        if (!album.isEmpty() && album.split(";").length > ALBUM_MAX) {
            throw Reply.refuse("最多" + ALBUM_MAX + "张图片");
        }
        owner.put("images", album);
        owner.put("updateTime", Store.now());
        return Reply.ok();
    }

    // ---- notice

    /** An empty content removes the notice. */
    private static Reply updateNotice(Request req) throws Exception {
        JSONObject shop = managedShop(req, req.num("shopId"));
        String content = req.str("content");
        if (content.length() > 200) {
            throw Reply.refuse("公告最多200个字");
        }
        shop.put("notice", content);
        shop.put("updateTime", Store.now());
        return Reply.ok();
    }

    // ---- evaluations

    static JSONObject evaluateView(Store store, JSONObject e) throws JSONException {
        JSONObject view = Store.copy(e);
        view.put("user", store.userView(store.users.get(e.optInt("userId"))));
        return view;
    }

    /**
     * The evaluations of a shop (itemId 0) or of one of its items, newest first.
     */
    private static Reply indexEvaluate(Request req) throws Exception {
        Store store = req.store;
        int shopId = req.num("shopId");
        int itemId = req.num("itemId");
        List<JSONObject> rows = store.select("shopEvaluate", e -> e.optInt("shopId") == shopId
                && (itemId == 0 || e.optInt("shopItemId") == itemId));
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), e -> evaluateView(store, e)));
    }

    /**
     * Level 1-5 stars and a text, about the shop or one of its items (shopItemId); the shop's own
     * people can't evaluate it. Answers the new evaluation.
     */
    private static Reply evaluate(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        JSONObject shop = shop(store, req.num("shopId"));
        if (shop == null || !isPublic(shop)) {
            throw Reply.refuse("店铺不存在");
        }
        if (isManager(store, shop, userId)) {
            throw Reply.refuse("不能评价自己的店铺");
        }
        int itemId = req.num("shopItemId");
        if (itemId > 0) {
            JSONObject item = store.table("item").get(itemId);
            if (item == null || item.optInt("status") != 1 || item.optInt("shopId") != shop.optInt("idd")) {
                throw Reply.refuse("商品不存在");
            }
        }
        int level = req.num("level");
        if (level < 1 || level > 5) {
            throw Reply.refuse("请选择评分");
        }
        String content = req.str("content");
        if (content.isEmpty() || content.length() > 500) {
            throw Reply.refuse("评价内容为1-500个字");
        }
        JSONObject e = store.insert("shopEvaluate", Store.obj("shopId", shop.optInt("idd"), "shopItemId", itemId,
                "userId", userId, "level", level, "content", content, "replyCount", 0, "addTime", Store.now()));
        return Reply.ok(evaluateView(store, e));
    }

    /**
     * A reply to an evaluation (shopEvaluateId); answers the title of the app's dialog.
     */
    private static Reply evaluateReply(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        JSONObject e = store.table("shopEvaluate").get(req.num("shopEvaluateId"));
        if (e == null) {
            throw Reply.refuse("评价不存在");
        }
        String content = req.str("content");
        if (content.isEmpty() || content.length() > 500) {
            throw Reply.refuse("回复内容为1-500个字");
        }
        store.insert("shopEvaluateReply", Store.obj("shopEvaluateId", e.optInt("idd"), "userId", userId,
                "content", content, "addTime", Store.now()));
        e.put("replyCount", e.optInt("replyCount") + 1);
        return Reply.ok("回复成功");
    }

    /**
     * The replies to one evaluation, oldest first.
     */
    private static Reply indexEvaluateReply(Request req) throws Exception {
        Store store = req.store;
        int evaluateId = req.num("shopEvaluateId");
        List<JSONObject> rows = store.select("shopEvaluateReply", r -> r.optInt("shopEvaluateId") == evaluateId);
        return Reply.ok(pageOldestFirst(rows, req.num("fromId"), r -> evaluateView(store, r)));
    }

    /**
     * fromId paging oldest first: fromId is the idd to continue above, 0 after the last.
     */
    static JSONObject pageOldestFirst(List<JSONObject> rows, int fromId, Store.Convert view) throws JSONException {
        List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
        sorted.sort(Comparator.comparing((JSONObject r) -> r.optInt("idd")));
        JSONArray objs = new JSONArray();
        int next = 0;
        for (JSONObject row : sorted) {
            if (row.optInt("idd") <= fromId) {
                continue;
            }
            if (objs.length() == Store.PAGE_SIZE) {
                next = objs.getJSONObject(objs.length() - 1).optInt("idd");
                break;
            }
            objs.put(view.apply(row));
        }
        return Store.obj("objs", objs, "fromId", next);
    }
}
