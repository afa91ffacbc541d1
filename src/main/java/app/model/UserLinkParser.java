/*
 * Turns one JSON object into a UserLink, returning null for null input and leaving the user unset
 * when "user" is absent or null.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLinkParser
{
	public static UserLink parse(JSONObject jo) throws JSONException
	{
		if(jo == null)
			return null;

		UserLink output = new UserLink();

		output.setId(JsonOpt.optInt(jo, "idd"));
		output.setUserId(JsonOpt.optInt(jo, "userId"));

		if(!jo.isNull("user"))
		{
			UserSession us = new UserSession();
			output.setUser(us.parseUser(jo.getJSONObject("user")));
		}

		return output;
	}
}
