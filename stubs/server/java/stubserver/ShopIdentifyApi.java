/*
 * Part of the stand-in for the app's HTTP backend: the business-licence verification of a shop
 * (shopIdentify/viewApi, shopIdentify/createApi). A record is 3 pending, 1 passed or 2 rejected;
 * ShopApi.review passes pending ones after the data file's "shopReviewSeconds", and a passed one
 * gives the shop validLicense 1 and its two licence images.
 */
package stubserver;

import java.util.Map;

import org.json.JSONObject;

final class ShopIdentifyApi {

    private ShopIdentifyApi() {
    }

    static void register(Map<String, StubServer.Api> routes) {
        routes.put("shopIdentify/viewApi", ShopIdentifyApi::view);
        routes.put("shopIdentify/createApi", ShopIdentifyApi::create);
    }

    private static JSONObject latest(Store store, int shopId) {
        JSONObject latest = null;
        for (JSONObject row : store.select("shopIdentify", r -> r.optInt("shopId") == shopId)) {
            latest = row;
        }
        return latest;
    }

    /**
     * State 0 with no record yet; 1001 with the passed record; 1002 with a pending or rejected one.
     */
    private static Reply view(Request req) throws Exception {
        Store store = req.store;
        JSONObject shop = ShopApi.managedShop(req, req.num("shopId"));
        JSONObject record = latest(store, shop.optInt("idd"));
        if (record == null) {
            return Reply.ok();
        }
        JSONObject data = Store.obj("status", record.optInt("status"),
                "license1", store.abs(record.optString("license1")), "license2", store.abs(record.optString("license2")),
                "message", record.optString("message"));
        return new Reply(record.optInt("status") == 1 ? 1001 : 1002, data);
    }

    private static Reply create(Request req) throws Exception {
        Store store = req.store;
        JSONObject shop = ShopApi.managedShop(req, req.num("shopId"));
        JSONObject record = latest(store, shop.optInt("idd"));
        if (record != null && record.optInt("status") == 1) {
            throw Reply.refuse("营业执照已通过认证");
        }
        String license1 = store.canon(req.str("license1"));
        String license2 = store.canon(req.str("license2"));
        if (license1.isEmpty() || license2.isEmpty()) {
            throw Reply.refuse("请上传两张营业执照照片");
        }
        if (req.str("message").length() > 200) {
            throw Reply.refuse("说明最多200个字");
        }
        store.insert("shopIdentify", Store.obj("shopId", shop.optInt("idd"), "type", req.num("type"),
                "status", 3, "message", req.str("message"), "license1", license1, "license2", license2,
                "addTime", Store.now()));
        return Reply.ok(Store.obj("license1", store.abs(license1), "license2", store.abs(license2)));
    }
}
