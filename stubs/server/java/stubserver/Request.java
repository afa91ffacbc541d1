/*
 * Part of the stand-in for the app's HTTP backend: one request's parameters (from the query
 * string, the urlencoded body and multipart fields alike), its uploaded files, and the user its
 * "Sid" header names.
 */
package stubserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class Request {

    final Store store;
    final String path;
    final Map<String, String> params = new HashMap<String, String>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    String sid;
    /** "GET" or "POST". */
    String method;
    /** The logged-in user, or null for anonymous use or an unknown Sid. */
    JSONObject user;

    Request(Store store, String path) {
        this.store = store;
        this.path = path;
    }

    void resolveUser() {
        user = store.userBySid(sid);
    }

    /**
     * The logged-in user; without a valid Sid the request ends with state 2.
     */
    JSONObject requireUser() throws Reply.Refusal {
        if (user == null) {
            throw Reply.refuse(2, "登录超时");
        }
        return user;
    }

    int userId() {
        return user == null ? 0 : user.optInt("idd");
    }

    /**
     * The trimmed value, or "" when absent.
     */
    String str(String key) {
        String value = params.get(key);
        return value == null ? "" : value.trim();
    }

    boolean has(String key) {
        return params.containsKey(key);
    }

    /**
     * The value as an int, or 0 when absent or not a number.
     */
    int num(String key) {
        try {
            return Integer.parseInt(str(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
