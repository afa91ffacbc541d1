/*
 * Decodes one JSON object into a UserRecord, reading flat fields through JsonOpt and handing the
 * nested user to UserSession.parseUser.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  UserRecord json Parser
 *
 */
public class UserRecordParser {

    /**
     *  decode JSONObject json_Followee to UserRecord
     * @param json_Followee JSONObject
     * @return UserRecord
     * @throws JSONException
     */
    public static UserRecord parseUserRecord(JSONObject json_Followee) throws JSONException {
        // Null input returns null rather than throwing.
        if (json_Followee == null) {
            return null;
        }

        final UserRecord entry = new UserRecord();

        entry.setId(JsonOpt.optInt(json_Followee, "idd"));
        entry.setKind(JsonOpt.optInt(json_Followee, "kind"));
        entry.setUserId(JsonOpt.optInt(json_Followee, "userId"));

        // User
        if (!json_Followee.isNull("user")) {
            // An absent or JSON null user leaves user null while userId keeps its own value. A
            // user value that is not an object throws JSONException.
            UserSession userSession = new UserSession();
            JSONObject json_user = json_Followee.getJSONObject("user");
            User2 user = userSession.parseUser(json_user);
            entry.setUser(user);
        }

        entry.setAddTime(JsonOpt.optString(json_Followee, "addTime"));
        return entry;
    }

}
