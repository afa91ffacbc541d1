/*
 * Serializable pair of a link id and a user, set by UserLinkParser from "idd", "userId" and an
 * optional nested "user" object.
 */
package app.model;

import java.io.Serializable;

public class UserLink implements Serializable
{
	private int id;
	private int userId;
	private User2 user;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setUser(User2 user)
	{
		this.user = user;
	}

	public User2 getUser()
	{
		return user;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

}
