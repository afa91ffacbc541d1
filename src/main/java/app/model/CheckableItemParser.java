/*
 * Builds a CheckableItem from a JSON object, reading its id from the "idd" key and its title and
 * checked value from same-named keys; a null object gives null.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckableItemParser {

    public static CheckableItem parseCheckableItem(JSONObject json) throws JSONException {

        if (json == null) {
            return null;
        }

        CheckableItem item = new CheckableItem();
        item.setId(JsonOpt.optString(json, "idd"));
        item.setTitle(JsonOpt.optString(json, "title"));
        item.setChecked(JsonOpt.optInt(json, "checked"));
        return item;
    }

}
