/*
 * Part of the stand-in for the app's HTTP backend: the forum (forum/*: posts, replies, replies to
 * replies, favorites and likes), the comments on any object (comment/*, by module id and object
 * id) and reports (report/createApi). A post or comment that is deleted keeps its record with
 * status 0 and drops out of every list.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ForumApi {

    private ForumApi() {
    }

    static void register(Map<String, StubServer.Api> routes) {
        routes.put("forum/indexApi", ForumApi::index);
        routes.put("forum/createApi", ForumApi::create);
        routes.put("forum/deleteApi", ForumApi::delete);
        routes.put("forum/favoriteApi", ForumApi::favorite);
        routes.put("forum/indexMyApi", ForumApi::indexMy);
        routes.put("forum/indexMyFavoriteApi", ForumApi::indexMyFavorite);
        routes.put("comment/indexApi", ForumApi::comments);
        routes.put("comment/createApi", ForumApi::createComment);
        routes.put("comment/deleteApi", ForumApi::deleteComment);
        routes.put("comment/indexReplyApi", ForumApi::commentReplies);
        routes.put("comment/indexMyReplyApi", ForumApi::myCommentReplies);
        routes.put("report/createApi", ForumApi::report);
    }

    // ---- forum

    private static JSONObject post(Store store, int id) {
        JSONObject post = store.table("forum").get(id);
        return post != null && post.optInt("status") == 1 ? post : null;
    }

    /**
     * type 0: the main posts of a board (categoryId, 0 = all) or of a club/event (cid, eid),
     * pinned first, then by latest activity. type 3/4 (all replies) and 5/6 (only the first
     * poster's), ascending or descending by floor, with the main post as "mf". type 7: the
     * replies to one reply.
     */
    private static Reply index(Request req) throws Exception {
        Store store = req.store;
        int type = req.num("type");
        int viewer = req.userId();
        if (type == 0) {
            List<JSONObject> rows = topics(store, req.num("categoryId"), req.num("cid"), req.num("eid"));
            return Reply.ok(Store.pageByCur(rows, req.num("curPage"), p -> postView(store, p, viewer, true)));
        }
        JSONObject main = post(store, req.num("forumMainId"));
        if (main == null || main.optInt("forumMainId") != 0) {
            throw Reply.refuse("帖子不存在或已被删除");
        }
        int mainId = main.optInt("idd");
        List<JSONObject> rows;
        if (type == 7) {
            int replyId = req.num("forumReplyToId");
            rows = store.select("forum", p -> p.optInt("status") == 1 && p.optInt("forumReplyToId") == replyId);
        } else if (type >= 3 && type <= 6) {
            boolean onlyOwner = type == 5 || type == 6;
            rows = store.select("forum", p -> p.optInt("status") == 1 && p.optInt("forumMainId") == mainId
                    && p.optInt("forumReplyToId") == 0
                    && (!onlyOwner || p.optInt("userId") == main.optInt("userId")));
            if (type == 4 || type == 6) {
                rows = Store.reversed(rows);
            }
            if (req.num("curPage") <= 0) {
                main.put("viewCount", main.optInt("viewCount") + 1);
            }
        } else {
            throw Reply.refuse("参数错误");
        }
        JSONObject data = Store.pageByCur(rows, req.num("curPage"), p -> postView(store, p, viewer, true));
        data.put("mf", postView(store, main, viewer, false));
        return Reply.ok(data);
    }

    /** The main posts of a board (0 = all) or of a club/event, in the order forum/indexApi lists them. */
    static List<JSONObject> topics(Store store, int categoryId, int cid, int eid) {
        List<JSONObject> rows = store.select("forum", p -> p.optInt("status") == 1 && p.optInt("forumMainId") == 0
                && (categoryId == 0 || p.optInt("categoryId") == categoryId)
                && p.optInt("cid") == cid && p.optInt("eid") == eid);
        rows.sort(Comparator.comparing((JSONObject p) -> p.optInt("power")).reversed()
                .thenComparing(Comparator.comparing((JSONObject p) -> p.optString("updateTime")).reversed())
                .thenComparing(Comparator.comparing((JSONObject p) -> p.optInt("idd")).reversed()));
        return rows;
    }

    /**
     * A post or reply as the app reads it, for this viewer; withPreview adds the first replies to
     * a reply.
     */
    static JSONObject postView(Store store, JSONObject post, int viewer, boolean withPreview) throws JSONException {
        JSONObject view = Store.copy(post);
        int id = post.optInt("idd");
        view.put("flid", id);
        view.put("images", store.absList(post.optString("images")));
        view.put("user", store.userView(store.users.get(post.optInt("userId"))));
        if (post.optInt("replyToUserId") > 0) {
            view.put("replyToUser", store.userView(store.users.get(post.optInt("replyToUserId"))));
        }
        view.put("favorited", store.first("forumFav", f -> f.optInt("forumId") == id && f.optInt("userId") == viewer) != null ? 1 : 0);
        view.put("supported", store.first("forumLike", f -> f.optInt("forumId") == id && f.optInt("userId") == viewer) != null ? 1 : 0);
        String url = store.abs("page/forum/" + id);
        String title = post.optString("title").isEmpty() ? post.optString("content") : post.optString("title");
        String[] images = post.optString("images").split(";");
        view.put("share", Store.obj("title", title, "content", post.optString("content"), "url", url,
                "imageUrl", store.abs(images[0])));
        if (withPreview && post.optInt("forumMainId") > 0 && post.optInt("forumReplyToId") == 0) {
            JSONArray preview = new JSONArray();
            for (JSONObject reply : store.select("forum", p -> p.optInt("status") == 1 && p.optInt("forumReplyToId") == id)) {
                if (preview.length() == 2) {
                    break;
                }
                preview.put(postView(store, reply, viewer, false));
            }
            view.put("replyForums", preview);
        }
        return view;
    }

    /**
     * type 1 a new post (title, board 2-10, or a club/event post), 2 a reply to the main post
     * (next floor), 3 a reply to a reply (kept under the top reply, addressed to reply_to_userid).
     */
    private static Reply create(Request req) throws Exception {
        Store store = req.store;
        JSONObject user = req.requireUser();
        String content = req.str("content");
        if (content.isEmpty() || content.length() > 3000) {
            throw Reply.refuse("内容为1-3000个字");
        }
        int type = req.num("type");
        String images = store.canonList(req.str("images"));
        if (images.split(";").length > 8) {
            throw Reply.refuse("最多8张图片");
        }
        String now = Store.now();
        JSONObject post = Store.obj("status", 1, "categoryId", req.num("categoryId"), "power", 0, "best", 0,
                "floor", 0, "forumMainId", 0, "forumReplyToId", 0, "userId", user.optInt("idd"),
                "replyToUserId", 0, "title", "", "content", content, "voice", "", "viewCount", 0,
                "viewCountUniq", 0, "replyCount", 0, "supportCount", 0, "updateTime", now, "addTime", now,
                "images", images, "cid", 0, "eid", 0, "lastFloor", 0);
        if (type == 1) {
            String title = req.str("title");
            if (title.isEmpty() || title.length() > 30) {
                throw Reply.refuse("标题为1-30个字");
            }
            int categoryId = req.num("categoryId");
            if (req.num("cid") == 0 && req.num("eid") == 0 && (categoryId < 2 || categoryId > 10)) {
                throw Reply.refuse("请选择版块");
            }
            post.put("title", title);
            post.put("cid", req.num("cid"));
            post.put("eid", req.num("eid"));
        } else if (type == 2 || type == 3) {
            JSONObject main = post(store, req.num("forumMainId"));
            if (main == null || main.optInt("forumMainId") != 0) {
                throw Reply.refuse("帖子不存在或已被删除");
            }
            post.put("forumMainId", main.optInt("idd"));
            post.put("categoryId", main.optInt("categoryId"));
            post.put("cid", main.optInt("cid"));
            post.put("eid", main.optInt("eid"));
            if (type == 2) {
                main.put("lastFloor", main.optInt("lastFloor") + 1);
                post.put("floor", main.optInt("lastFloor"));
                post.put("replyToUserId", main.optInt("userId"));
            } else {
                JSONObject replyTo = post(store, req.num("forumReplyToId"));
                if (replyTo == null || replyTo.optInt("forumMainId") != main.optInt("idd")) {
                    throw Reply.refuse("回复不存在或已被删除");
                }
                if (replyTo.optInt("forumReplyToId") > 0) {
                    replyTo = post(store, replyTo.optInt("forumReplyToId"));
                }
                post.put("forumReplyToId", replyTo.optInt("idd"));
                int toUser = req.num("reply_to_userid");
                post.put("replyToUserId", store.users.containsKey(toUser) ? toUser : replyTo.optInt("userId"));
                replyTo.put("replyCount", replyTo.optInt("replyCount") + 1);
            }
            main.put("replyCount", main.optInt("replyCount") + 1);
            main.put("updateTime", now);
        } else {
            throw Reply.refuse("参数错误");
        }
        store.insert("forum", post);
        return Reply.ok();
    }

    private static Reply delete(Request req) throws Exception {
        Store store = req.store;
        JSONObject user = req.requireUser();
        JSONObject post = post(store, req.num("id"));
        if (post == null) {
            throw Reply.refuse("帖子不存在或已被删除");
        }
        if (post.optInt("userId") != user.optInt("idd")) {
            throw Reply.refuse("只能删除自己发的帖子");
        }
        post.put("status", 0);
        JSONObject main = post(store, post.optInt("forumMainId"));
        if (main != null) {
            main.put("replyCount", Math.max(main.optInt("replyCount") - 1 - (post.optInt("forumReplyToId") == 0
                    ? post.optInt("replyCount") : 0), 0));
        }
        JSONObject replyTo = post(store, post.optInt("forumReplyToId"));
        if (replyTo != null) {
            replyTo.put("replyCount", Math.max(replyTo.optInt("replyCount") - 1, 0));
        }
        return Reply.ok();
    }

    /**
     * doType 1/-1 favorite or not (state 0 only), 2/-2 like or not (data = the new like count).
     */
    private static Reply favorite(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        JSONObject post = post(store, req.num("forumId"));
        if (post == null) {
            throw Reply.refuse("帖子不存在或已被删除");
        }
        int forumId = post.optInt("idd");
        int doType = req.num("doType");
        String table = Math.abs(doType) == 2 ? "forumLike" : "forumFav";
        JSONObject mark = store.first(table, f -> f.optInt("forumId") == forumId && f.optInt("userId") == userId);
        if (doType > 0 && mark == null) {
            store.insert(table, Store.obj("userId", userId, "forumId", forumId, "addTime", Store.now()));
        } else if (doType < 0 && mark != null) {
            store.table(table).remove(mark.optInt("idd"));
        }
        if (Math.abs(doType) == 2) {
            int count = store.select("forumLike", f -> f.optInt("forumId") == forumId).size();
            post.put("supportCount", count);
            return Reply.ok(count);
        }
        return Reply.ok();
    }

    /**
     * The main posts of user "id" (or of "userId"), newest first.
     */
    private static Reply indexMy(Request req) throws Exception {
        Store store = req.store;
        int userId = req.num("id") > 0 ? req.num("id") : req.num("userId");
        int viewer = req.userId();
        List<JSONObject> rows = store.select("forum", p -> p.optInt("status") == 1 && p.optInt("forumMainId") == 0
                && p.optInt("userId") == userId);
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), p -> postView(store, p, viewer, false)));
    }

    private static Reply indexMyFavorite(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        List<JSONObject> rows = store.select("forumFav", f -> f.optInt("userId") == userId
                && post(store, f.optInt("forumId")) != null);
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), f -> Store.obj("idd", f.optInt("idd"),
                "forumId", f.optInt("forumId"), "addTime", f.optString("addTime"),
                "forum", postView(store, post(store, f.optInt("forumId")), userId, false))));
    }

    // ---- comments

    /**
     * The table of the object a comment module is about: 2 shop item, 3 yellow page, 4-7 deals, 8
     * forum, 1 shop; articles (10) are operator data.
     */
    private static String moduleTable(int moduleId) {
        switch (moduleId) {
        case 1:
            return "shop";
        case 2:
            return "item";
        case 3:
            return "yellowPage";
        case 4:
        case 5:
        case 6:
        case 7:
            return "deal";
        case 8:
            return "forum";
        default:
            return null;
        }
    }

    private static JSONObject comment(Store store, int id) {
        JSONObject comment = store.table("comment").get(id);
        return comment != null && comment.optInt("status") == 1 ? comment : null;
    }

    static JSONObject commentView(Store store, JSONObject comment, boolean withPreview) throws JSONException {
        JSONObject view = Store.copy(comment);
        view.put("user", store.userView(store.users.get(comment.optInt("userId"))));
        if (comment.optInt("replyToUserId") > 0) {
            view.put("replyToUser", store.userView(store.users.get(comment.optInt("replyToUserId"))));
        }
        if (withPreview) {
            int id = comment.optInt("idd");
            JSONArray preview = new JSONArray();
            List<JSONObject> replies = store.select("comment", c -> c.optInt("status") == 1 && c.optInt("replyToCommentId") == id);
            if (!replies.isEmpty()) {
                preview.put(commentView(store, replies.get(replies.size() - 1), false));
            }
            view.put("replyComments", preview);
        }
        return view;
    }

    private static Reply comments(Request req) throws Exception {
        Store store = req.store;
        int moduleId = req.num("mid");
        int objectId = req.num("obj");
        List<JSONObject> rows = store.select("comment", c -> c.optInt("status") == 1 && c.optInt("moduleId") == moduleId
                && c.optInt("objectId") == objectId && c.optInt("replyToCommentId") == 0);
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), c -> commentView(store, c, true)));
    }

    /**
     * A comment on object "obj" of module "mid", or with "rid" a reply to a comment (a reply to a
     * reply goes under the same top comment).
     */
    private static Reply createComment(Request req) throws Exception {
        Store store = req.store;
        JSONObject user = req.requireUser();
        String content = req.str("ctext");
        if (content.isEmpty() || content.length() > 500) {
            throw Reply.refuse("评论为1-500个字");
        }
        int moduleId = req.num("mid");
        int objectId = req.num("obj");
        String table = moduleTable(moduleId);
        JSONObject object = table == null ? null : store.table(table).get(objectId);
        int authorId = object == null ? 0 : object.optInt("userId");
        JSONObject comment = Store.obj("status", 1, "moduleId", moduleId, "objectId", objectId,
                "replyToCommentId", 0, "userId", user.optInt("idd"), "replyToUserId", 0, "authorId", authorId,
                "content", content, "replyCount", 0, "addTime", Store.now());
        if (req.num("rid") > 0) {
            JSONObject parent = comment(store, req.num("rid"));
            if (parent == null) {
                throw Reply.refuse("评论不存在或已被删除");
            }
            if (parent.optInt("replyToCommentId") > 0) {
                parent = comment(store, parent.optInt("replyToCommentId"));
                if (parent == null) {
                    throw Reply.refuse("评论不存在或已被删除");
                }
            }
            comment.put("replyToCommentId", parent.optInt("idd"));
            int toUser = req.num("ruid");
            comment.put("replyToUserId", store.users.containsKey(toUser) ? toUser : parent.optInt("userId"));
            parent.put("replyCount", parent.optInt("replyCount") + 1);
        } else if (object != null) {
            object.put("commentCount", object.optInt("commentCount") + 1);
        }
        store.insert("comment", comment);
        return Reply.ok();
    }

    /**
     * The writer deletes a comment, or the owner of the object it is about.
     */
    private static Reply deleteComment(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        JSONObject comment = comment(store, req.num("did"));
        if (comment == null) {
            throw Reply.refuse("评论不存在或已被删除");
        }
        if (comment.optInt("userId") != userId && comment.optInt("authorId") != userId) {
            throw Reply.refuse("只能删除自己的评论");
        }
        comment.put("status", 0);
        if (comment.optInt("replyToCommentId") > 0) {
            JSONObject parent = comment(store, comment.optInt("replyToCommentId"));
            if (parent != null) {
                parent.put("replyCount", Math.max(parent.optInt("replyCount") - 1, 0));
            }
        } else {
            String table = moduleTable(comment.optInt("moduleId"));
            JSONObject object = table == null ? null : store.table(table).get(comment.optInt("objectId"));
            if (object != null) {
                object.put("commentCount", Math.max(object.optInt("commentCount") - 1, 0));
            }
        }
        return Reply.ok();
    }

    private static Reply commentReplies(Request req) throws Exception {
        Store store = req.store;
        int parentId = req.num("rid");
        List<JSONObject> rows = store.select("comment", c -> c.optInt("status") == 1 && c.optInt("replyToCommentId") == parentId);
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), c -> commentView(store, c, false)));
    }

    /**
     * Comments addressed to the user: replies to him, and comments on what he posted.
     */
    private static Reply myCommentReplies(Request req) throws Exception {
        Store store = req.store;
        int userId = req.requireUser().optInt("idd");
        List<JSONObject> rows = new ArrayList<JSONObject>(store.select("comment", c -> c.optInt("status") == 1
                && c.optInt("userId") != userId && (c.optInt("replyToUserId") == userId
                || (c.optInt("replyToCommentId") == 0 && c.optInt("authorId") == userId))));
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), c -> commentView(store, c, false)));
    }

    // ---- reports

    /**
     * Keeps a report for the operator: kind (4 forum, 5 yellow page, 6-8 and 10 deals, 11
     * comment, 12 club), the reported user userId2, objectId and the reason.
     */
    private static Reply report(Request req) throws Exception {
        JSONObject user = req.requireUser();
        if (req.str("content").isEmpty()) {
            throw Reply.refuse("请填写举报原因");
        }
        req.store.insert("report", Store.obj("kind", req.num("kind"), "userId", user.optInt("idd"),
                "userId2", req.num("userId2"), "objectId", req.num("objectId"), "content", req.str("content"),
                "addTime", Store.now()));
        return Reply.ok();
    }
}
