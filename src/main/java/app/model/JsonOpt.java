/*
 * Static helpers only, with a private constructor so no instance is ever made; each one checks the
 * object and the key before handing off to the matching org.json opt method.
 */
package app.model;

import org.json.JSONObject;

/**
 * Reads one key of a JSON object for the parsers. A missing key or JSON null gives the default:
 * 0, null or 0.0. Unlike JSONObject.optString, a missing string is null, not "", so parsers can
 * test it against null.
 */
public final class JsonOpt {

    private JsonOpt() {
    }

    public static int optInt(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return 0;
        }
        // Reached only for a present, non-null value; a value that cannot be read as a number
        // still falls back to 0.
        return json.optInt(key, 0);
    }

    public static String optString(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    public static double optDouble(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return 0.0;
        }
        return json.optDouble(key, 0.0);
    }
}
