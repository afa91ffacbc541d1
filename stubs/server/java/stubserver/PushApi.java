/*
 * Part of the stand-in for the app's HTTP backend: the operator's news broadcast about a forum post
 * (push/pushANewsBroadcastApi). Only a user with an operator role (role > 0) may send it; the push
 * service itself is outside this stand-in, so the broadcast is kept in the table pushNews.
 */
package stubserver;

import java.util.Map;

import org.json.JSONObject;

final class PushApi {

    private PushApi() {
    }

    static void register(Map<String, StubServer.Api> routes) {
        routes.put("push/pushANewsBroadcastApi", PushApi::pushNews);
    }

    /**
     * Broadcasts the text ctx about forum post objid.
     */
    private static Reply pushNews(Request req) throws Exception {
        Store store = req.store;
        JSONObject user = req.requireUser();
        if (user.optInt("role") <= 0) {
            throw Reply.refuse("没有推送权限");
        }
        JSONObject post = store.table("forum").get(req.num("objid"));
        if (post == null || post.optInt("status") != 1 || post.optInt("forumMainId") != 0) {
            throw Reply.refuse("帖子不存在或已被删除");
        }
        String content = req.str("ctx");
        if (content.isEmpty() || content.length() > 100) {
            throw Reply.refuse("推送内容为1-100个字");
        }
        store.insert("pushNews", Store.obj("userId", user.optInt("idd"), "objectId", post.optInt("idd"),
                "content", content, "addTime", Store.now()));
        return Reply.ok();
    }
}
