/*
 * Builds an Area tree from a JSON object: the id comes from "idd", the other scalar fields come
 * through JsonOpt, and each entry of "children" is parsed by the same method, so nesting depth
 * follows the JSON.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaParser {
    public static Area fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        Area area = new Area();
        area.setId(JsonOpt.optInt(jsonObject, "idd"));
        area.setParentId(JsonOpt.optInt(jsonObject, "parentId"));
        area.setName(JsonOpt.optString(jsonObject, "name"));
        area.setLatitude(JsonOpt.optDouble(jsonObject, "latitude"));
        area.setLongitude(JsonOpt.optDouble(jsonObject, "longitude"));
        // Children are always set to a list, empty when "children" is absent or JSON null, so
        // size() on the result is safe.
        List<Area> children = new ArrayList<>();
        if (!jsonObject.isNull("children")) {
            JSONArray items = jsonObject.getJSONArray("children");
            int itemCount = items.length();
            for (int index = 0; index < itemCount; index++) {
                // A child that is not a JSON object makes getJSONObject throw, which aborts the
                // whole parse.
                children.add(fromJson(items.getJSONObject(index)));
            }
        }
        area.setChildren(children);
        return area;
    }
}
