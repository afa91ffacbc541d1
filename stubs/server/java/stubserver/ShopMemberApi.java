/*
 * Part of the stand-in for the app's HTTP backend: the people of a shop (shopMember/*, and
 * user/addShopMemberWithPhoneApi that finds a registered user by phone to add as an employee).
 * Member kind 3 is the boss (the shop's creator), 1 an employee; only the boss manages them.
 */
package stubserver;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ShopMemberApi {

    private ShopMemberApi() {
    }

    static void register(Map<String, StubServer.Api> routes) {
        routes.put("shopMember/indexApi", ShopMemberApi::index);
        routes.put("user/addShopMemberWithPhoneApi", ShopMemberApi::findByPhone);
        routes.put("shopMember/createApi", ShopMemberApi::create);
        routes.put("shopMember/updateApi", ShopMemberApi::update);
        routes.put("shopMember/deleteApi", ShopMemberApi::delete);
    }

    private static JSONObject memberView(Store store, JSONObject member) throws JSONException {
        JSONObject view = Store.copy(member);
        view.put("user", store.userView(store.users.get(member.optInt("userId"))));
        return view;
    }

    private static JSONObject bossShop(Request req, int shopId) throws Exception {
        int userId = req.requireUser().optInt("idd");
        JSONObject shop = ShopApi.shop(req.store, shopId);
        if (shop == null) {
            throw Reply.refuse("店铺不存在");
        }
        if (!ShopApi.isBoss(req.store, shop, userId)) {
            throw Reply.refuse("只有店主可以管理店员");
        }
        return shop;
    }

    private static JSONObject memberToManage(Request req) throws Exception {
        req.requireUser();
        JSONObject member = req.store.table("shopMember").get(req.num("memberId"));
        if (member == null) {
            throw Reply.refuse("店员不存在");
        }
        bossShop(req, member.optInt("shopId"));
        return member;
    }

    private static void checkFields(Request req) throws Reply.Refusal {
        if (req.str("name").isEmpty() || req.str("name").length() > 10) {
            throw Reply.refuse("备注名为1-10个字符");
        }
        if (req.str("phone").isEmpty() || req.str("phone").length() > 12) {
            throw Reply.refuse("联系电话为1-12个字符");
        }
    }

    /**
     * The shop's people, the boss first; the shop's own people may look.
     */
    private static Reply index(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        JSONObject shop = ShopApi.shop(store, req.num("shopId"));
        if (shop == null) {
            throw Reply.refuse("店铺不存在");
        }
        if (!ShopApi.isManager(store, shop, userId)) {
            throw Reply.refuse("只有店主和店员可以查看");
        }
        int shopId = shop.optInt("idd");
        List<JSONObject> rows = store.select("shopMember", m -> m.optInt("shopId") == shopId);
        rows.sort(Comparator.comparing((JSONObject m) -> m.optInt("kind") == 3 ? 0 : 1)
                .thenComparing((JSONObject m) -> m.optInt("idd")));
        return Reply.ok(Store.pageByCur(rows, req.num("curPage"), m -> memberView(store, m)));
    }

    private static Reply findByPhone(Request req) throws Exception {
        req.requireUser();
        String phone = req.str("phone");
        if (!phone.matches("1[0-9]{10}")) {
            throw Reply.refuse("请填写11位手机号码");
        }
        JSONObject user = req.store.userByPhone(phone);
        if (user == null) {
            throw Reply.refuse("该手机号尚未注册");
        }
        return Reply.ok(req.store.userView(user));
    }

    private static Reply create(Request req) throws Exception {
        Store store = req.store;
        JSONObject shop = bossShop(req, req.num("shopId"));
        checkFields(req);
        int shopId = shop.optInt("idd");
        int userId = req.num("userId");
        if (!store.users.containsKey(userId)) {
            throw Reply.refuse("用户不存在");
        }
        if (store.first("shopMember", m -> m.optInt("shopId") == shopId && m.optInt("userId") == userId) != null) {
            throw Reply.refuse("该用户已经是本店的店员");
        }
        store.insert("shopMember", Store.obj("shopId", shopId, "kind", 1, "position", 0, "userId", userId,
                "name", req.str("name"), "phone", req.str("phone"), "desc", "", "addTime", Store.now()));
        return Reply.ok();
    }

    private static Reply update(Request req) throws Exception {
        JSONObject member = memberToManage(req);
        checkFields(req);
        member.put("name", req.str("name"));
        member.put("phone", req.str("phone"));
        return Reply.ok();
    }

    private static Reply delete(Request req) throws Exception {
        JSONObject member = memberToManage(req);
        if (member.optInt("kind") == 3) {
            throw Reply.refuse("不能删除店主");
        }
        req.store.table("shopMember").remove(member.optInt("idd"));
        return Reply.ok();
    }
}
