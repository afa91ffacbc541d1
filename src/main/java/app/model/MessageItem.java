/*
 * Plain data holder for one join request that MessageItemParser fills field by field; it checks
 * nothing, so kind and status carry whatever numbers the server sent.
 */
package app.model;

import java.io.Serializable;

/**
 * Serializable join request for a club (kind 1) or an event (kind 3). status is 1 waiting, 2
 * approved, 3 rejected; user is the applicant and is null when the payload had none.
 */
public class MessageItem implements Serializable
{
	// request record id
	private int itemId;
	/**
	 * Tells whether objectId names a club or an event.
	 */
	private int kind;
	// club id or event id
	private int objectId;
	/**
	 * Title of that club or event, or null when the payload lacked it.
	 */
	private String objectTitle;
	private int status;
	private String message;
	/**
	 * Text sent with a rejection, or null when absent, since JsonOpt returns null for missing
	 * strings.
	 */
	private String rejectMsg;
	private User2 user;

	public int getItemId()
	{
		return itemId;
	}

	public void setItemId(int itemId)
	{
		this.itemId = itemId;
	}

	public int getKind()
	{
		return kind;
	}

	public void setKind(int kind)
	{
		this.kind = kind;
	}

	public int getObjectId()
	{
		return objectId;
	}

	public void setObjectId(int objectId)
	{
		this.objectId = objectId;
	}

	public String getObjectTitle()
	{
		return objectTitle;
	}

	public void setObjectTitle(String objectTitle)
	{
		this.objectTitle = objectTitle;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getRejectMsg()
	{
		return rejectMsg;
	}

	public void setRejectMsg(String rejectMsg)
	{
		this.rejectMsg = rejectMsg;
	}

	public User2 getUser()
	{
		return user;
	}

	public void setUser(User2 user)
	{
		this.user = user;
	}
}
