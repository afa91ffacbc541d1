/*
 * Part of the stand-in for the app's HTTP backend: the goods of shops and their promotions
 * (item/*). kind 1 is a normal good, kind 3 the shop's single promotion (特卖) with a start and an
 * end day. Prices are ints in tenths of a yuan, "sales" a percent (100 = none). A deleted item
 * keeps its record with status 0 and drops out of every list.
 */
package stubserver;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import org.json.JSONException;
import org.json.JSONObject;

final class ItemApi {

    private ItemApi() {
    }

    static void register(Map<String, StubServer.Api> routes) {
        routes.put("item/indexMyApi", ItemApi::indexMy);
        routes.put("item/createApi", ItemApi::create);
        routes.put("item/updateApi", ItemApi::update);
        routes.put("item/updateSalesApi", ItemApi::updateSales);
        routes.put("item/deleteApi", ItemApi::delete);
        routes.put("item/resetItemsPositionApi", ItemApi::resetPositions);
        routes.put("item/viewApi", ItemApi::view);
        routes.put("item/favoriteApi", ItemApi::favorite);
        routes.put("item/indexMyFavoriteApi", ItemApi::indexMyFavorite);
        routes.put("item/indexSalesApi", ItemApi::indexSales);
        routes.put("item/viewSalesApi", ItemApi::viewSales);
        routes.put("item/addAPhotoApi", req -> ShopApi.addPhoto(req, itemToManage(req), req.num("itemId") == 0));
        routes.put("item/updatePhotoApi", req -> ShopApi.updatePhotos(req, itemToManage(req)));
    }

    static JSONObject newItem(int shopId, int kind, String title, String desc, String now) throws JSONException {
        return Store.obj("status", 1, "kind", kind, "power", 0, "shopId", shopId, "shopItemCategoryId", 0,
                "recommend", 0, "position", 0, "title", title, "price", 0, "sales", 100, "originPrice", 0,
                "salesDesc", "", "desc", desc, "limitCount", 0, "totalCount", 0, "soldCount", 0, "startTime", "",
                "endTime", "", "updateTime", now, "addTime", now, "images", "", "commentCount", 0, "viewCount", 0);
    }

    static JSONObject item(Store store, int itemId) {
        JSONObject item = store.table("item").get(itemId);
        return item != null && item.optInt("status") == 1 ? item : null;
    }

    /** The shop's goods (kind 1) in their order. */
    static List<JSONObject> shopItems(Store store, int shopId) {
        List<JSONObject> rows = store.select("item", i -> i.optInt("status") == 1 && i.optInt("kind") == 1
                && i.optInt("shopId") == shopId);
        rows.sort(Comparator.comparing((JSONObject i) -> i.optInt("position"))
                .thenComparing(Comparator.comparing((JSONObject i) -> i.optInt("idd")).reversed()));
        return rows;
    }

    /** The shop's promotion that has not ended yet, or null. */
    static JSONObject currentSales(Store store, int shopId) {
        String now = Store.now();
        return store.first("item", i -> i.optInt("status") == 1 && i.optInt("kind") == 3
                && i.optInt("shopId") == shopId && i.optString("endTime").compareTo(now) >= 0);
    }

    /**
     * An item as the app reads it, with its shop (withShop), counters and the viewer's flags.
     */
    static JSONObject itemView(Store store, JSONObject item, int viewer, boolean withShop) throws JSONException {
        JSONObject view = Store.copy(item);
        int id = item.optInt("idd");
        // The app reads an item's status 0 as on sale and any other as taken down.
        view.put("status", item.optInt("status") == 1 ? 0 : 1);
        String images = store.absList(item.optString("images"));
        view.put("images", images);
        JSONObject shop = store.table("shop").get(item.optInt("shopId"));
        if (shop != null) {
            view.put("shopPCategoryId", shop.optInt("pCategoryId"));
            view.put("shopCategoryId", shop.optInt("categoryId"));
            if (withShop) {
                view.put("shop", ShopApi.shopView(store, shop, viewer));
            }
        }
        view.put("evaluateCount", store.select("shopEvaluate", e -> e.optInt("shopItemId") == id).size());
        view.put("favoriteCount", store.select("itemFav", f -> f.optInt("itemId") == id).size());
        view.put("supportCount", store.select("itemLike", f -> f.optInt("itemId") == id).size());
        view.put("favorited", store.first("itemFav", f -> f.optInt("itemId") == id && f.optInt("userId") == viewer) != null ? 1 : 0);
        view.put("supported", store.first("itemLike", f -> f.optInt("itemId") == id && f.optInt("userId") == viewer) != null ? 1 : 0);
        view.put("share", Store.obj("title", item.optString("title"), "content", item.optString("desc"),
                "url", store.abs("page/item/" + id), "imageUrl", images.isEmpty() ? "" : images.split(";")[0]));
        return view;
    }

    private static JSONObject managedItem(Request req) throws Exception {
        req.requireUser();
        JSONObject item = item(req.store, req.num("itemId"));
        if (item == null) {
            throw Reply.refuse("商品不存在或已被删除");
        }
        ShopApi.managedShop(req, item.optInt("shopId"));
        return item;
    }

    /** For the album calls: itemId 0 is an item not yet made, so nothing to store. */
    private static JSONObject itemToManage(Request req) throws Exception {
        req.requireUser();
        return req.num("itemId") == 0 ? null : managedItem(req);
    }

    // ---- goods

    /**
     * The goods of one shop in the order the owner set; anyone may look at an open shop's.
     */
    private static Reply indexMy(Request req) throws Exception {
        Store store = req.store;
        int shopId = req.num("shopId");
        int viewer = req.userId();
        JSONObject shop = ShopApi.shop(store, shopId);
        if (shop == null || (!ShopApi.isPublic(shop) && !ShopApi.isManager(store, shop, viewer))) {
            throw Reply.refuse("店铺不存在");
        }
        return Reply.ok(Store.pageByCur(shopItems(store, shopId), req.num("curPage"),
                i -> itemView(store, i, viewer, false)));
    }

    private static void putFields(Request req, JSONObject item) throws Exception {
        String title = req.str("title");
        if (title.isEmpty() || title.length() > 30) {
            throw Reply.refuse("名称为1-30个字");
        }
        if (req.str("description").length() > 1000) {
            throw Reply.refuse("描述最多1000个字");
        }
        int price = req.num("price");
        int originPrice = req.num("originPrice");
        if (price <= 0) {
            throw Reply.refuse("请填写价格");
        }
        if (originPrice < 0) {
            throw Reply.refuse("原价不对");
        }
        String images = req.store.canonList(req.str("images"));
        if (!images.isEmpty() && images.split(";").length > ShopApi.ALBUM_MAX) {
            throw Reply.refuse("最多" + ShopApi.ALBUM_MAX + "张图片");
        }
        item.put("title", title);
        item.put("desc", req.str("description"));
        item.put("price", price);
        item.put("originPrice", originPrice);
        int sales = req.has("sales") ? req.num("sales") : 100;
        item.put("sales", sales > 0 && sales <= 100 ? sales : 100);
        if (req.has("images")) {
            item.put("images", images);
        }
        item.put("updateTime", Store.now());
    }

    /**
     * A new good at the end of the shop's list; answers it.
     */
    private static Reply create(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        JSONObject shop = ShopApi.managedShop(req, req.num("shopId"));
        int shopId = shop.optInt("idd");
        JSONObject item = newItem(shopId, 1, "", "", Store.now());
        putFields(req, item);
        int last = 0;
        for (JSONObject other : shopItems(store, shopId)) {
            last = Math.max(last, other.optInt("position"));
        }
        item.put("position", last + 1);
        store.insert("item", item);
        return Reply.ok(itemView(store, item, userId, false));
    }

    private static Reply update(Request req) throws Exception {
        JSONObject item = managedItem(req);
        putFields(req, item);
        return Reply.ok(itemView(req.store, item, req.userId(), false));
    }

    /**
     * doType 1 sets the shop's promotion (made when it has none): title, description, startTime
     * and endTime as yyyy-MM-dd, images. doType 2 deletes it. Answers the promotion or nothing.
     */
    private static Reply updateSales(Request req) throws Exception {
        Store store = req.store;
        JSONObject shop = ShopApi.managedShop(req, req.num("shopId"));
        int shopId = shop.optInt("idd");
        JSONObject sales = store.first("item", i -> i.optInt("status") == 1 && i.optInt("kind") == 3
                && i.optInt("shopId") == shopId);
        int doType = req.num("doType");
        if (doType == 2) {
            if (sales != null) {
                sales.put("status", 0);
                sales.put("updateTime", Store.now());
            }
            return Reply.ok();
        }
        if (doType != 1) {
            throw Reply.refuse("参数错误");
        }
        String title = req.str("title");
        if (title.isEmpty() || title.length() > 30) {
            throw Reply.refuse("标题为1-30个字");
        }
        if (req.str("description").isEmpty() || req.str("description").length() > 1000) {
            throw Reply.refuse("促销内容为1-1000个字");
        }
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(req.str("startTime"));
            end = LocalDate.parse(req.str("endTime"));
        } catch (DateTimeParseException e) {
            throw Reply.refuse("请选择促销时间");
        }
        if (end.isBefore(start)) {
            throw Reply.refuse("结束时间不能早于开始时间");
        }
        if (end.isBefore(LocalDate.now())) {
            throw Reply.refuse("结束时间已过");
        }
        String images = store.canonList(req.str("images"));
        if (!images.isEmpty() && images.split(";").length > ShopApi.ALBUM_MAX) {
            throw Reply.refuse("最多" + ShopApi.ALBUM_MAX + "张图片");
        }
        if (sales == null) {
            sales = store.insert("item", newItem(shopId, 3, title, "", Store.now()));
        }
        sales.put("title", title);
        sales.put("desc", req.str("description"));
        sales.put("startTime", start + " 00:00:00");
        sales.put("endTime", end + " 23:59:59");
        if (req.has("images")) {
            sales.put("images", images);
        }
        sales.put("updateTime", Store.now());
        return Reply.ok(itemView(store, sales, req.userId(), true));
    }

    private static Reply delete(Request req) throws Exception {
        JSONObject item = managedItem(req);
        if (req.num("shopId") != 0 && req.num("shopId") != item.optInt("shopId")) {
            throw Reply.refuse("参数错误");
        }
        item.put("status", 0);
        item.put("updateTime", Store.now());
        return Reply.ok();
    }

    /**
     * itemIds: the shop's goods in their new order, joined by ";".
     */
    private static Reply resetPositions(Request req) throws Exception {
        Store store = req.store;
        JSONObject shop = ShopApi.managedShop(req, req.num("shopId"));
        int position = 1;
        for (String part : req.str("itemIds").split(";")) {
            int itemId;
            try {
                itemId = Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            JSONObject item = item(store, itemId);
            if (item != null && item.optInt("shopId") == shop.optInt("idd")) {
                item.put("position", position++);
            }
        }
        return Reply.ok();
    }

    /**
     * A good or promotion with its shop; counts a view. 1001 when it is gone or its promotion
     * is over.
     */
    private static Reply view(Request req) throws Exception {
        Store store = req.store;
        JSONObject item = item(store, req.num("itemId"));
        if (item == null || (item.optInt("kind") == 3 && item.optString("endTime").compareTo(Store.now()) < 0)) {
            throw Reply.refuse(item == null ? "商品不存在或已被删除" : "暂无促销");
        }
        JSONObject shop = ShopApi.shop(store, item.optInt("shopId"));
        if (shop == null || (!ShopApi.isPublic(shop) && !ShopApi.isManager(store, shop, req.userId()))) {
            throw Reply.refuse("店铺不存在");
        }
        item.put("viewCount", item.optInt("viewCount") + 1);
        return Reply.ok(itemView(store, item, req.userId(), true));
    }

    /**
     * The current promotion of shop "shopId"; 1001 when there is none.
     */
    private static Reply viewSales(Request req) throws Exception {
        Store store = req.store;
        JSONObject shop = ShopApi.shop(store, req.num("shopId"));
        JSONObject sales = shop == null ? null : currentSales(store, shop.optInt("idd"));
        if (sales == null || (!ShopApi.isPublic(shop) && !ShopApi.isManager(store, shop, req.userId()))) {
            throw Reply.refuse("暂无促销");
        }
        sales.put("viewCount", sales.optInt("viewCount") + 1);
        return Reply.ok(itemView(store, sales, req.userId(), true));
    }

    /**
     * doType 1 / -1 adds / removes the favorite, 2 / -2 the like; answers the new count.
     */
    private static Reply favorite(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        int itemId = req.num("itemId");
        int doType = req.num("doType");
        String table = Math.abs(doType) == 1 ? "itemFav" : Math.abs(doType) == 2 ? "itemLike" : null;
        if (table == null) {
            throw Reply.refuse("参数错误");
        }
        JSONObject mark = store.first(table, f -> f.optInt("itemId") == itemId && f.optInt("userId") == userId);
        if (doType > 0) {
            if (item(store, itemId) == null) {
                throw Reply.refuse("商品不存在或已被删除");
            }
            if (mark == null) {
                store.insert(table, Store.obj("userId", userId, "itemId", itemId, "addTime", Store.now()));
            }
        } else if (mark != null) {
            store.table(table).remove(mark.optInt("idd"));
        }
        return Reply.ok(store.select(table, f -> f.optInt("itemId") == itemId).size());
    }

    private static Reply indexMyFavorite(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        List<JSONObject> rows = store.select("itemFav", f -> f.optInt("userId") == userId
                && item(store, f.optInt("itemId")) != null);
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), f -> Store.obj("idd", f.optInt("idd"),
                "type", 1, "itemId", f.optInt("itemId"), "addTime", f.optString("addTime"),
                "item", itemView(store, item(store, f.optInt("itemId")), userId, true))));
    }

    /**
     * The recommended goods across open shops: the running and coming promotions first (soonest
     * ending first), then goods the operator recommends.
     */
    /** The running promotions and recommended goods of open shops, in the order item/indexSalesApi lists them. */
    static List<JSONObject> sales(Store store) {
        String now = Store.now();
        List<JSONObject> rows = store.select("item", i -> {
            JSONObject shop = store.table("shop").get(i.optInt("shopId"));
            return i.optInt("status") == 1 && shop != null && shop.optInt("status") == 1
                    && ((i.optInt("kind") == 3 && i.optString("endTime").compareTo(now) >= 0)
                            || (i.optInt("kind") == 1 && i.optInt("recommend") > 0));
        });
        rows.sort(Comparator.comparing((JSONObject i) -> i.optInt("kind") == 3 ? 0 : 1)
                .thenComparing((JSONObject i) -> i.optString("endTime"))
                .thenComparing(Comparator.comparing((JSONObject i) -> i.optInt("idd")).reversed()));
        return rows;
    }

    private static Reply indexSales(Request req) throws Exception {
        Store store = req.store;
        ShopApi.review(store);
        int viewer = req.userId();
        JSONObject page = Store.pageByCur(sales(store), req.num("curPage"), i -> itemView(store, i, viewer, true));
        return Reply.ok(page);
    }
}
