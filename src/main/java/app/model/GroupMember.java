/*
 * Serializable holder for one member record, filled through its setters by GroupMemberParser with
 * ids, role, status and an optional nested User2.
 */
package app.model;

import java.io.Serializable;

public class GroupMember implements Serializable
{
	/**
	 * GroupMemberParser reads this from the "idd" key.
	 */
	private int id;
	private int role;
	private int status;
	private int preventMsg;

	// object id
	private int objectId;
	// user id
	private int userId;
	/**
	 * Stays null when the parsed JSON has no "user" or its value is null.
	 */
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

	public int getRole()
	{
		return role;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public User2 getUser()
	{
		return user;
	}

	public void setPreventMsg(int preventMsg)
	{
		this.preventMsg = preventMsg;
	}

	public void setObjectId(int objectId)
	{
		this.objectId = objectId;
	}

	public void setRole(int role)
	{
		this.role = role;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}


}
