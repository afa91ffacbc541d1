/*
 * Part of the stand-in for the app's HTTP backend: everything one server keeps in memory. Users,
 * sessions, SMS codes and uploads have their own maps; the families' records (forum posts,
 * deals, favorites, ...) live in named tables of JSON objects keyed by their "idd". The
 * operator's data (banners, menus, weather, agreement, contacts, ...) comes from
 * stubs/server/data.json, read once per JVM and copied into every new store.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int PAGE_SIZE = 10;

    /** The data file, relative to the project root; the system property stubserver.data overrides it. */
    static final String DATA_FILE = "stubs/server/data.json";
    private static String dataText;

    final String baseUrl;
    /** The operator's data, this store's own copy. */
    final JSONObject op;

    final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, String> passwords = new HashMap<Integer, String>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    final Map<String, Code> codes = new HashMap<String, Code>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    private final Map<String, TreeMap<Integer, JSONObject>> tables = new HashMap<String, TreeMap<Integer, JSONObject>>();
    private final Map<String, Integer> lastIds = new HashMap<String, Integer>();
    final SecureRandom random = new SecureRandom();
    /** The hour this store was made; the operator's welfare times count from it. */
    final LocalDateTime startedAt = LocalDateTime.now().withMinute(0).withSecond(0).withNano(0);

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        try {
            this.op = new JSONObject(operatorData());
        } catch (JSONException e) {
            throw new IllegalStateException("bad " + DATA_FILE, e);
        }
    }

    private static synchronized String operatorData() {
        if (dataText == null) {
            Path path = Paths.get(System.getProperty("stubserver.data", DATA_FILE));
            try {
                dataText = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException("cannot read " + path.toAbsolutePath(), e);
            }
        }
        return dataText;
    }

    /** An SMS code the server sent: kind "1" register, "2" reset password. */
    static final class Code {
        final String phone;
        final String kind;
        final String code;
        final long madeAt;

        Code(String phone, String kind, String code, long madeAt) {
            this.phone = phone;
            this.kind = kind;
            this.code = code;
            this.madeAt = madeAt;
        }
    }

    // ---- time and ids

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    int nextId(String kind) {
        int id = lastIds.getOrDefault(kind, 0) + 1;
        lastIds.put(kind, id);
        return id;
    }

    TreeMap<Integer, JSONObject> table(String name) {
        TreeMap<Integer, JSONObject> table = tables.get(name);
        if (table == null) {
            table = new TreeMap<Integer, JSONObject>();
            tables.put(name, table);
        }
        return table;
    }

    /**
     * Adds the record under a new idd of that table and returns it.
     */
    JSONObject insert(String name, JSONObject record) throws JSONException {
        int id = nextId(name);
        record.put("idd", id);
        table(name).put(id, record);
        return record;
    }

    List<JSONObject> select(String name, Predicate<JSONObject> filter) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : table(name).values()) {
            if (filter.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    JSONObject first(String name, Predicate<JSONObject> filter) {
        for (JSONObject row : table(name).values()) {
            if (filter.test(row)) {
                return row;
            }
        }
        return null;
    }

    // ---- users and sessions

    JSONObject userBySid(String sid) {
        if (sid == null || sid.isEmpty()) {
            return null;
        }
        Integer id = sessions.get(sid);
        return id == null ? null : users.get(id);
    }

    JSONObject userByPhone(String phone) {
        for (JSONObject user : users.values()) {
            if (user.optString("phone").equals(phone)) {
                return user;
            }
        }
        return null;
    }

    String newSession(int userId) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String sid = hex(bytes);
        sessions.put(sid, userId);
        return sid;
    }

    void endSessions(int userId) {
        sessions.values().removeIf(id -> id == userId);
    }

    void setPassword(int userId, String password) {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        String saltHex = hex(salt);
        passwords.put(userId, saltHex + ":" + sha256(saltHex + password));
    }

    boolean checkPassword(int userId, String password) {
        String stored = passwords.get(userId);
        if (stored == null) {
            return false;
        }
        int colon = stored.indexOf(':');
        return stored.substring(colon + 1).equals(sha256(stored.substring(0, colon) + password));
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    /**
     * The user as others see it: images absolute, the phone left out, counters from the tables.
     */
    JSONObject userView(JSONObject user) throws JSONException {
        if (user == null) {
            return null;
        }
        JSONObject view = copy(user);
        view.put("phone", "");
        for (String key : new String[] { "realname", "identityCode", "identityCard1", "identityCard2" }) {
            view.put(key, "");
        }
        view.put("avatar", abs(user.optString("avatar")));
        view.put("cover", abs(user.optString("cover")));
        int id = user.optInt("idd");
        view.put("forumCount", select("forum", f -> f.optInt("userId") == id && f.optInt("forumMainId") == 0
                && f.optInt("status") == 1).size());
        view.put("dealUsedGoodsCount", countDeals(id, 1));
        view.put("dealHouseCount", countDeals(id, 2));
        view.put("dealJobCount", countDeals(id, 3));
        view.put("dealCarpoolCount", countDeals(id, 5));
        view.put("yellowPageCount", select("yellowPage", p -> p.optInt("userId") == id && p.optInt("status") == 1).size());
        return view;
    }

    private int countDeals(int userId, int dealKind) {
        return select("deal", d -> d.optInt("userId") == userId && d.optInt("dealKind") == dealKind
                && d.optInt("status") != 6).size();
    }

    /**
     * The user's own object: what others see plus the phone, the verified identity and the chat
     * token.
     */
    JSONObject selfView(JSONObject user) throws JSONException {
        JSONObject view = userView(user);
        view.put("phone", user.optString("phone"));
        view.put("realname", user.optString("realname"));
        view.put("identityCode", user.optString("identityCode"));
        view.put("identityCard1", abs(user.optString("identityCard1")));
        view.put("identityCard2", abs(user.optString("identityCard2")));
        // The chat token: the chat stand-in takes it as the user's chat id.
        view.put("rct", "wcus" + user.optInt("idd"));
        return view;
    }

    // ---- images and pages

    /**
     * Absolute URL of a stored name ("img/p/f/f_1.jpg", "static/banner1.png", "page/article/1");
     * absolute URLs and "" stay as they are.
     */
    String abs(String stored) {
        if (stored == null || stored.isEmpty() || stored.startsWith("http://") || stored.startsWith("https://")) {
            return stored == null ? "" : stored;
        }
        return baseUrl + stored;
    }

    /**
     * What the app sends back (an upload's file_name, or an absolute URL this server gave) as a
     * stored name.
     */
    String canon(String value) {
        if (value == null) {
            return "";
        }
        value = value.trim();
        if (value.startsWith(baseUrl)) {
            return value.substring(baseUrl.length());
        }
        if (value.isEmpty() || value.startsWith("http://") || value.startsWith("https://")) {
            return value;
        }
        while (value.startsWith("/")) {
            value = value.substring(1);
        }
        if (value.startsWith("img/") || value.startsWith("static/")) {
            return value;
        }
        return "img/" + value;
    }

    /** abs over a ";"-joined list. */
    String absList(String list) {
        return mapList(list, this::abs);
    }

    /** canon over a ";"-joined list. */
    String canonList(String list) {
        return mapList(list, this::canon);
    }

    private static String mapList(String list, Function<String, String> each) {
        StringBuilder out = new StringBuilder();
        if (list == null) {
            return "";
        }
        for (String part : list.split(";")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(';');
            }
            out.append(each.apply(part.trim()));
        }
        return out.toString();
    }

    /**
     * Keeps an upload under the client's file name (made safe, and made unique if taken) and
     * returns that name, without the "img/" the server serves it under.
     */
    String saveUpload(String fileName, byte[] bytes) {
        String name = fileName == null ? "" : fileName.replaceAll("[^A-Za-z0-9_./-]", "");
        List<String> parts = new ArrayList<String>();
        for (String part : name.split("/")) {
            if (!part.isEmpty() && !part.equals(".") && !part.equals("..")) {
                parts.add(part);
            }
        }
        name = String.join("/", parts);
        if (name.isEmpty()) {
            name = "p/u/u_" + nextId("upload") + ".jpg";
        }
        String unique = name;
        for (int n = 2; uploads.containsKey("img/" + unique); n++) {
            int dot = name.lastIndexOf('.');
            unique = dot > name.lastIndexOf('/') ? name.substring(0, dot) + "_" + n + name.substring(dot)
                    : name + "_" + n;
        }
        uploads.put("img/" + unique, bytes);
        return unique;
    }

    /**
     * {content type, body} for an image, or for the page of an article, welfare offer, post,
     * deal, shop, item or yellow page (the "url" of their share info), or null when there is none.
     */
    byte[][] serveFile(String path) throws JSONException {
        if (path.startsWith("img/")) {
            byte[] bytes = uploads.get(path);
            return bytes == null ? null : new byte[][] { bytes("image/jpeg"), bytes };
        }
        if (path.startsWith("static/")) {
            return new byte[][] { bytes("image/png"), picture(path) };
        }
        JSONObject page = null;
        if (path.startsWith("page/article/")) {
            page = byId(op.optJSONArray("articles"), path.substring("page/article/".length()));
        } else if (path.startsWith("page/welfare/")) {
            page = byId(op.optJSONArray("welfare"), path.substring("page/welfare/".length()));
        } else if (path.matches("page/(forum|deal|shop|item|yellowPage|club|event)/[0-9]{1,9}")) {
            String[] parts = path.split("/");
            page = table(parts[1]).get(Integer.parseInt(parts[2]));
            page = page == null || page.optInt("status") == 0 || page.optInt("status") == 6 ? null : page;
        }
        if (page == null) {
            return null;
        }
        String title = page.optString("title", page.optString("name", page.optString("jobTitle",
                page.optString("startPlace") + " - " + page.optString("endPlace"))));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h3>" + escape(title) + "</h3>"
                + escape(page.optString("content", page.optString("desc"))).replace("\n", "<br>") + "</body></html>";
        return new byte[][] { bytes("text/html; charset=utf-8"), bytes(html) };
    }

    /**
     * The operator's images are not part of this stand-in: each name gets a plain picture of a
     * colour of its own.
     */
    private byte[] picture(String path) {
        byte[] png = pictures.get(path);
        if (png == null) {
            BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.35f, 0.9f);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            png = out.toByteArray();
            pictures.put(path, png);
        }
        return png;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    // ---- JSON helpers

    static JSONObject copy(JSONObject json) throws JSONException {
        return new JSONObject(json.toString());
    }

    static JSONObject obj(Object... keysAndValues) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    static JSONObject byId(JSONArray array, String id) {
        if (array == null) {
            return null;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && String.valueOf(item.optInt("idd")).equals(id)) {
                return item;
            }
        }
        return null;
    }

    // ---- paging

    /**
     * curPage paging: page 0 is the first; the answer's curPage is the next page to ask for, or
     * -1 after the last.
     */
    static JSONObject pageByCur(List<JSONObject> rows, int curPage, Convert view) throws JSONException {
        int page = Math.max(curPage, 0);
        int from = Math.min(page * PAGE_SIZE, rows.size());
        int to = Math.min(from + PAGE_SIZE, rows.size());
        JSONArray objs = new JSONArray();
        for (JSONObject row : rows.subList(from, to)) {
            objs.put(view.apply(row));
        }
        return obj("objs", objs, "curPage", to < rows.size() ? page + 1 : -1);
    }

    /**
     * fromId paging over rows newest first (highest idd first): the answer's fromId is the idd to
     * continue below, or 0 after the last.
     */
    static JSONObject pageByFromId(List<JSONObject> rows, int fromId, Convert view) throws JSONException {
        List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
        sorted.sort((a, b) -> Integer.compare(b.optInt("idd"), a.optInt("idd")));
        JSONArray objs = new JSONArray();
        int next = 0;
        int taken = 0;
        for (JSONObject row : sorted) {
            if (fromId > 0 && row.optInt("idd") >= fromId) {
                continue;
            }
            if (taken == PAGE_SIZE) {
                next = sorted.get(sorted.indexOf(row) - 1).optInt("idd");
                break;
            }
            objs.put(view.apply(row));
            taken++;
        }
        return obj("objs", objs, "fromId", next);
    }

    static <T> List<T> reversed(Collection<T> rows) {
        List<T> list = new ArrayList<T>(rows);
        Collections.reverse(list);
        return list;
    }

    /** Turns a stored record into what the app reads. */
    interface Convert {
        JSONObject apply(JSONObject row) throws JSONException;
    }
}
