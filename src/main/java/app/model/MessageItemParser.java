/*
 * Turns one server JSON object into a MessageItem, reading the plain fields through JsonOpt and
 * the nested applicant through UserParser.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItemParser
{
	/**
	 * Null input returns null, and the id comes from "idd". A missing or null "user" key leaves
	 * user unset.
	 */
	public static MessageItem fromJson(JSONObject jo) throws JSONException
	{
		if(jo == null)
			return null;

		MessageItem item = new MessageItem();

		item.setItemId(JsonOpt.optInt(jo, "idd"));
		item.setKind(JsonOpt.optInt(jo, "kind"));
		item.setObjectId(JsonOpt.optInt(jo, "objectId"));
		item.setObjectTitle(JsonOpt.optString(jo, "objectTitle"));
		item.setStatus(JsonOpt.optInt(jo, "status"));
		item.setMessage(JsonOpt.optString(jo, "message"));
		item.setRejectMsg(JsonOpt.optString(jo, "rejectMsg"));

		if(!jo.isNull("user"))
		{
			// getJSONObject throws JSONException when user is present but not an object, and that
			// exception reaches the caller.
			item.setUser(UserParser.parseUser(jo.getJSONObject("user")));
		}

		return item;
	}
}
