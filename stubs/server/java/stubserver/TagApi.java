/*
 * Part of the stand-in for the app's HTTP backend: the personal interest tags (tag/*) and the
 * user's score record (score/indexMyApi). The tags one can choose are the operator's, from the
 * data file ("tags", "maxTags"); a tag a user proposes (tag/createApi) waits for the operator's
 * review and is not offered meanwhile. The chosen tags' titles are the user's "tags".
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class TagApi {

    private TagApi() {
    }

    static void register(Map<String, StubServer.Api> routes) {
        routes.put("tag/indexPApi", TagApi::index);
        routes.put("tag/createApi", TagApi::create);
        routes.put("tag/resetMyTagsApi", TagApi::reset);
        routes.put("score/indexMyApi", TagApi::scores);
    }

    private static JSONArray tags(Store store) {
        JSONArray tags = store.op.optJSONArray("tags");
        return tags == null ? new JSONArray() : tags;
    }

    private static int maxCount(Store store) {
        return store.op.optInt("maxTags", 5);
    }

    /** The ids of the user's tags, in the order he chose them. */
    private static List<Integer> myTagIds(Store store, int userId) {
        List<Integer> ids = new ArrayList<Integer>();
        for (JSONObject row : store.select("userTag", t -> t.optInt("userId") == userId)) {
            ids.add(row.optInt("tagId"));
        }
        return ids;
    }

    /**
     * Every tag with the user's marked, his tags, and how many he may choose.
     */
    private static Reply index(Request req) throws Exception {
        Store store = req.store;
        int me = req.requireUser().optInt("idd");
        List<Integer> mine = myTagIds(store, me);
        JSONArray tags = tags(store);
        JSONArray all = new JSONArray();
        JSONArray checked = new JSONArray();
        for (int i = 0; i < tags.length(); i++) {
            JSONObject tag = tags.getJSONObject(i);
            boolean on = mine.contains(tag.optInt("idd"));
            all.put(Store.obj("idd", tag.optInt("idd"), "title", tag.optString("title"), "checked", on ? 1 : 0));
        }
        for (int id : mine) {
            JSONObject tag = Store.byId(tags, String.valueOf(id));
            if (tag != null) {
                checked.put(Store.obj("idd", id, "title", tag.optString("title"), "checked", 1));
            }
        }
        return Reply.ok(Store.obj("allTags", all, "checkedTags", checked, "maxCount", maxCount(store)));
    }

    /**
     * Proposes tag t (kind k) for the operator's review.
     */
    private static Reply create(Request req) throws Exception {
        Store store = req.store;
        int me = req.requireUser().optInt("idd");
        String title = req.str("t");
        if (title.isEmpty() || title.length() > 10) {
            throw Reply.refuse("标签为1-10个字");
        }
        JSONArray tags = tags(store);
        for (int i = 0; i < tags.length(); i++) {
            if (tags.getJSONObject(i).optString("title").equals(title)) {
                throw Reply.refuse("该标签已存在，请直接选择");
            }
        }
        if (store.first("tagRequest", t -> t.optString("title").equals(title) && t.optInt("status") == 0) != null) {
            throw Reply.refuse("该标签已提交，正在审核");
        }
        store.insert("tagRequest", Store.obj("userId", me, "kind", req.num("k"), "title", title, "status", 0,
                "addTime", Store.now()));
        return Reply.ok();
    }

    /**
     * Sets the user's tags to the ";"-joined ids (none when empty).
     */
    private static Reply reset(Request req) throws Exception {
        Store store = req.store;
        JSONObject user = req.requireUser();
        int me = user.optInt("idd");
        JSONArray tags = tags(store);
        Set<Integer> ids = new LinkedHashSet<Integer>();
        List<String> titles = new ArrayList<String>();
        for (String part : req.str("ids").split(";")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            JSONObject tag = Store.byId(tags, part.trim());
            if (tag == null) {
                throw Reply.refuse("标签不存在");
            }
            if (ids.add(tag.optInt("idd"))) {
                titles.add(tag.optString("title"));
            }
        }
        if (ids.size() > maxCount(store)) {
            throw Reply.refuse("最多选" + maxCount(store) + "项");
        }
        for (JSONObject row : store.select("userTag", t -> t.optInt("userId") == me)) {
            store.table("userTag").remove(row.optInt("idd"));
        }
        for (int id : ids) {
            store.insert("userTag", Store.obj("userId", me, "tagId", id, "addTime", Store.now()));
        }
        user.put("tags", String.join(";", titles));
        return Reply.ok();
    }

    /**
     * The user's score changes, newest first.
     */
    private static Reply scores(Request req) throws Exception {
        Store store = req.store;
        int me = req.requireUser().optInt("idd");
        List<JSONObject> rows = store.select("score", s -> s.optInt("userId") == me);
        return Reply.ok(Store.pageByFromId(rows, req.num("fromId"), s -> Store.obj("idd", s.optInt("idd"),
                "score", s.optInt("score"), "title", s.optString("title"), "addTime", s.optString("addTime"))));
    }
}
