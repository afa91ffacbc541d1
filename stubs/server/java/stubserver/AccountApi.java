/*
 * Part of the stand-in for the app's HTTP backend: accounts. SMS codes (site/generateSecurityCodeApi,
 * site/checkSecurityCodeApi), register (user/createApi), log in (user/loginApi), reset a forgotten
 * password (user/resetPwdApi), the user's own data (user/refreshPersonApi) and the daily check-in
 * (checkin/checkInApi). Register and log in answer the user with its session id "Sid", which the
 * app sends back in the "Sid" header.
 */
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountApi {

    /** How long an SMS code stays good. */
    static final long CODE_LIFETIME_MILLIS = 30 * 60 * 1000L;

    private AccountApi() {
    }

    static void register(Map<String, StubServer.Api> routes) {
        routes.put("site/generateSecurityCodeApi", AccountApi::generateSecurityCode);
        routes.put("site/checkSecurityCodeApi", AccountApi::checkSecurityCode);
        routes.put("user/createApi", AccountApi::create);
        routes.put("user/loginApi", AccountApi::login);
        routes.put("user/resetPwdApi", AccountApi::resetPwd);
        routes.put("user/refreshPersonApi", AccountApi::refreshPerson);
        routes.put("checkin/checkInApi", AccountApi::checkIn);
    }

    private static Reply generateSecurityCode(Request req) throws Exception {
        String phone = req.str("phone");
        String kind = req.str("kind");
        checkPhone(phone);
        boolean registered = req.store.userByPhone(phone) != null;
        if ("1".equals(kind)) {
            if (registered) {
                throw Reply.refuse("该手机号已注册，请直接登录");
            }
        } else if ("2".equals(kind)) {
            if (!registered) {
                throw Reply.refuse("该手机号尚未注册");
            }
        } else {
            throw Reply.refuse("参数错误");
        }
        String code = String.format("%06d", req.store.random.nextInt(1000000));
        req.store.codes.put(phone, new Store.Code(phone, kind, code, System.currentTimeMillis()));
        return Reply.ok();
    }

    private static Reply checkSecurityCode(Request req) throws Exception {
        validCode(req, req.str("kind"));
        return Reply.ok();
    }

    /**
     * The code of the request's phone and code, made for that kind and not yet too old; refuses
     * otherwise.
     */
    private static Store.Code validCode(Request req, String kind) throws Reply.Refusal {
        String phone = req.str("phone");
        checkPhone(phone);
        Store.Code code = req.store.codes.get(phone);
        if (code == null || !code.kind.equals(kind) || !code.code.equals(req.str("code"))) {
            throw Reply.refuse("验证码错误");
        }
        if (System.currentTimeMillis() - code.madeAt > CODE_LIFETIME_MILLIS) {
            throw Reply.refuse("验证码已过期，请重新获取");
        }
        return code;
    }

    private static void checkPhone(String phone) throws Reply.Refusal {
        if (!phone.matches("1[0-9]{10}")) {
            throw Reply.refuse("请填写11位手机号码");
        }
    }

    private static void checkPassword(String password) throws Reply.Refusal {
        if (password.length() < 6 || password.length() > 16) {
            throw Reply.refuse("密码为6-16位");
        }
    }

    private static Reply create(Request req) throws Exception {
        Store store = req.store;
        String phone = req.str("phone");
        validCode(req, "1");
        if (store.userByPhone(phone) != null) {
            throw Reply.refuse("该手机号已注册，请直接登录");
        }
        String username = req.str("username");
        if (username.length() < 2 || username.length() > 10) {
            throw Reply.refuse("昵称为2-10个字");
        }
        for (JSONObject other : store.users.values()) {
            if (other.optString("username").equals(username)) {
                throw Reply.refuse("该昵称已被使用");
            }
        }
        String password = req.str("password");
        checkPassword(password);
        store.codes.remove(phone);

        int id = store.nextId("user");
        JSONObject user = newUser(id, phone, username);
        user.put("pushUserId", req.str("pushUserId"));
        user.put("pushChannelId", req.str("pushChannelId"));
        store.users.put(id, user);
        store.setPassword(id, password);
        return Reply.ok(sessionData(req, user));
    }

    private static Reply login(Request req) throws Exception {
        Store store = req.store;
        JSONObject user = store.userByPhone(req.str("phone"));
        if (user == null || !store.checkPassword(user.optInt("idd"), req.str("password"))) {
            throw Reply.refuse(15, "手机号或密码错误");
        }
        // Push ids come as a pair, as on register.
        if (req.str("pushUserId").length() > 0 && req.str("pushChannelId").length() > 0) {
            user.put("pushUserId", req.str("pushUserId"));
            user.put("pushChannelId", req.str("pushChannelId"));
        }
        return Reply.ok(sessionData(req, user));
    }

    /**
     * Sets a new password after the kind 2 SMS code; the user's sessions end, so every device
     * logs in again.
     */
    private static Reply resetPwd(Request req) throws Exception {
        Store store = req.store;
        String phone = req.str("phone");
        validCode(req, "2");
        JSONObject user = store.userByPhone(phone);
        if (user == null) {
            throw Reply.refuse("该手机号尚未注册");
        }
        String password = req.str("newPwd");
        checkPassword(password);
        store.codes.remove(phone);
        store.setPassword(user.optInt("idd"), password);
        store.endSessions(user.optInt("idd"));
        return Reply.ok();
    }

    /**
     * The user's own object with a new "Sid", plus the used-goods categories and the area tree
     * when the app asks for its initial data.
     */
    private static JSONObject sessionData(Request req, JSONObject user) throws JSONException {
        JSONObject data = req.store.selfView(user);
        data.put("Sid", req.store.newSession(user.optInt("idd")));
        if (req.num("shouldReturnInitialData") == 1) {
            data.put("deal_usedGoods_category", req.store.op.optJSONArray("usedGoodsCategories"));
            data.put("area_list", req.store.op.optJSONArray("areas"));
        }
        return data;
    }

    private static Reply refreshPerson(Request req) throws Exception {
        return Reply.ok(req.store.selfView(req.requireUser()));
    }

    /**
     * One check-in a day. Each day in a row earns one point more, from 5 up to 10; a missed day
     * starts the row again.
     */
    private static Reply checkIn(Request req) throws Exception {
        JSONObject user = req.requireUser();
        LocalDate today = LocalDate.now();
        String last = user.optString("lastCheckInTime");
        LocalDate lastDay = last.length() >= 10 ? LocalDate.parse(last.substring(0, 10)) : null;
        if (today.equals(lastDay)) {
            throw Reply.refuse("今天已经签到过了，明天再来吧");
        }
        int days = today.minusDays(1).equals(lastDay) ? user.optInt("checkInDays") + 1 : 1;
        int todayScore = Math.min(5 + days - 1, 10);
        String now = LocalDateTime.now().format(Store.TIME);
        user.put("lastCheckInTime", now);
        user.put("checkInDays", days);
        user.put("score", user.optInt("score") + todayScore);
        req.store.insert("score", Store.obj("userId", user.optInt("idd"), "score", todayScore,
                "title", "每日签到", "addTime", now));
        return Reply.ok(Store.obj("lastCheckInTime", now, "checkInDays", days,
                "userScore", user.optInt("score"), "todayScore", todayScore));
    }

    /**
     * A new user with every key the app's UserParser reads, strings "" rather than null.
     */
    static JSONObject newUser(int id, String phone, String username) throws JSONException {
        JSONObject user = Store.obj("idd", id, "valid", 1, "role", 0, "phone", phone, "username", username,
                "avatar", "", "cover", "", "profile", "", "sex", 1, "areaId", 0, "areaParentId", 0,
                "smallAreaId", 0, "birthday", "", "qq", 0, "email", "", "verifyPhone", 1, "verify", 0,
                "score", 0, "checkInDays", 0, "lastCheckInTime", "");
        for (String key : new String[] { "realname", "identityCode", "identityCard1", "identityCard2",
                "pushUserId", "pushChannelId", "commonTags", "tags", "rct", "customLocation" }) {
            user.put(key, "");
        }
        for (String key : new String[] { "followKind", "following", "followed", "blacklistDisable",
                "isInHisBlacklist", "isInMyBlacklist", "forumCount", "joinedEventCount", "breakEventCount",
                "createEventCount", "cancelEventCount", "joinedClubCount", "manageClubCount", "createClubCount",
                "myShopCount", "viewCount", "dealUsedGoodsCount", "dealHouseCount", "dealJobCount",
                "dealCarpoolCount", "yellowPageCount" }) {
            user.put(key, 0);
        }
        user.put("chatEnable", 1);
        user.put("addTime", Store.now());
        return user;
    }
}
