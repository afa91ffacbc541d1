/*
 * Builds a GroupMember from one JSON object. Null input gives null, the scalar fields are read
 * with JsonOpt.optInt, and a nested "user" is parsed through a new UserSession on each call.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberParser
{
	public static GroupMember parse(JSONObject jo) throws JSONException
	{
		if(jo == null)
			return null;

		GroupMember gm = new GroupMember();

		gm.setId(JsonOpt.optInt(jo, "idd"));
		gm.setStatus(JsonOpt.optInt(jo, "status"));
		gm.setPreventMsg(JsonOpt.optInt(jo, "preventMsg"));
		gm.setObjectId(JsonOpt.optInt(jo, "objectId"));
		gm.setRole(JsonOpt.optInt(jo, "role"));
		gm.setUserId(JsonOpt.optInt(jo, "userId"));

		if(!jo.isNull("user"))
		{
			UserSession us = new UserSession();
			gm.setUser(us.parseUser(jo.getJSONObject("user")));
		}

		return gm;
	}
}
