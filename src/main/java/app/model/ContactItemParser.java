/*
 * Reads the "kind", "name" and "phone" keys of a JSON object into a new ContactItem, and returns
 * null for a null object.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactItemParser {

    public static ContactItem parseContactItem(JSONObject jobj)
            throws JSONException {

        if (jobj == null) {
            return null;
        }

        ContactItem item = new ContactItem();

        item.setKind(JsonOpt.optInt(jobj, "kind"));
        item.setName(JsonOpt.optString(jobj, "name"));
        item.setPhone(JsonOpt.optString(jobj, "phone"));

        return item;
    }
}
