/*
 * Stand-in for the app's HTTP backend, which can't be had: a small working replacement that keeps
 * its data in memory. This class is the server itself: it listens on 127.0.0.1, reads the
 * parameters the way the app's RequestEncoder writes them (query string, urlencoded body or
 * multipart), hands each "family/verbApi" path to its handler and answers the JSON envelope
 * {"state":..,"data":..} with HTTP 200, also for business errors. It also serves the uploaded
 * images, placeholder pictures for the operator's images and the pages that share links open.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class StubServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Api> routes = new HashMap<String, Api>();

    /**
     * The base URL's first path segment: the app's "/uploadFile/uploadApi" then makes
     * "/api//uploadFile/uploadApi" instead of a request target starting with "//", which
     * recent JDKs' HTTP servers refuse before a handler runs.
     */
    private static final String SEGMENT = "api";

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort() + "/" + SEGMENT + "/");
        AccountApi.register(routes);
        SiteApi.register(routes);
        ForumApi.register(routes);
        DealApi.register(routes);
        ShopApi.register(routes);
        ItemApi.register(routes);
        ShopMemberApi.register(routes);
        ShopIdentifyApi.register(routes);
        WelfareApi.register(routes);
        YellowPageApi.register(routes);
        ClubApi.register(routes);
        EventApi.register(routes);
        UserApi.register(routes);
        FollowApi.register(routes);
        TagApi.register(routes);
        PushApi.register(routes);
        try {
            ShopApi.seed(store);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException("bad shops in " + Store.DATA_FILE, e);
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stubserver");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts a fresh server with the operator data of stubs/server/data.json; port 0 takes any
     * free port.
     */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /**
     * The app joins its paths to this without a separator, so it ends in "/".
     */
    public String baseUrl() {
        return store.baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * The SMS code the server made last for this phone (what the user would read on the phone),
     * or null.
     */
    public String lastSecurityCode(String phone) {
        synchronized (store) {
            Store.Code code = store.codes.get(phone);
            return code == null ? null : code.code;
        }
    }

    /**
     * What a welfare offer's shop does when the customer shows the consume code of an order: the
     * order becomes used and waits for its evaluation. False when no unused order has that code.
     */
    public boolean consume(String consumeCode) {
        synchronized (store) {
            try {
                return WelfareApi.consume(store, consumeCode);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * How long the operator takes to review a new shop or licence (the data file's
     * "shopReviewSeconds"); 0 opens them at once.
     */
    public void setShopReviewSeconds(int seconds) {
        synchronized (store) {
            try {
                store.op.put("shopReviewSeconds", seconds);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("stub server listening on " + server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // "//uploadFile/uploadApi" and "/uploadFile/uploadApi" are the same path.
            String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (path.startsWith("/" + SEGMENT + "/")) {
                path = path.substring(SEGMENT.length() + 2);
            }
            path = URLDecoder.decode(path, "UTF-8");
            if (path.startsWith("img/") || path.startsWith("static/") || path.startsWith("page/")) {
                byte[][] file;
                synchronized (store) {
                    file = store.serveFile(path);
                }
                if (file == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, new String(file[0], StandardCharsets.UTF_8), file[1]);
                }
                return;
            }
            Api api = routes.get(path);
            if (api == null) {
                send(exchange, 404, "text/plain; charset=utf-8", ("no such api: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = readRequest(exchange, path);
            Reply reply;
            synchronized (store) {
                request.resolveUser();
                try {
                    reply = api.handle(request);
                } catch (Reply.Refusal refusal) {
                    reply = refusal.reply;
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.toJson().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject error = new JSONObject();
            try {
                error.put("state", 3);
                error.put("data", String.valueOf(e));
            } catch (Exception ignored) {
            }
            send(exchange, 200, "application/json; charset=utf-8", error.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Request readRequest(HttpExchange exchange, String path) throws IOException {
        Request request = new Request(store, path);
        request.sid = exchange.getRequestHeaders().getFirst("Sid");
        request.method = exchange.getRequestMethod();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseUrlencoded(query, request.params);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Multipart.parse(body, type, request.params, request.files);
        } else if (body.length > 0) {
            // The app sets no Content-Type for its form posts; the body is always urlencoded.
            parseUrlencoded(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    static void parseUrlencoded(String text, Map<String, String> into) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * One endpoint. Called with the store locked.
     */
    interface Api {
        Reply handle(Request request) throws Exception;
    }
}
