package app.model;

import java.io.Serializable;
import java.util.List;

/**
 * Plain Serializable bean for one post, with fields set one by one through setters and read back
 * through getters; it has no logic or checks of its own. HomeEventCache fills its hot list with
 * Post2 objects from GroupJsonParser.parseGroup and writes them to disk with the rest of the
 * cache. No serialVersionUID is declared, so Java derives one from the class's fields, and adding
 * or removing fields changes it. If loading a saved cache then fails, readCache swallows the error
 * and the cache starts empty.
 */
public class Post2 implements Serializable
{
	private int id;
	private int type;
	private int status;
	private int level;
	private String title;

	/**
	 * Both times are kept as the strings given to the setters. Nothing here parses or compares
	 * them, so their format is whatever the caller supplies.
	 */
	private String createTime;
	private String updateTime;

	private User2 author;
	private int gender;
	private int rank;

	/**
	 * setLikers and setReplies store the list passed in, not a copy, so a caller that keeps and
	 * changes that list changes this post too. Both stay null until set.
	 */
	private List<User2> likers, replies;

	private String content;
	private String location;
	/**
	 * Coordinates are primitives, so a post whose setters were never called reads 0.0 for both
	 * rather than null.
	 */
	private double latitude, longitude;

	/**
	 * These counters read 0 when never set, and the setters take any int, negatives included.
	 */
	private int commentCount, views;
	private int imageCount;
	private int totalCount;
	private int pageCount;

	private int score;

	private int forumId;
	/**
	 * forumId and forum are set by separate setters, and nothing here ties one to the other.
	 */
	private ShareInfo forum;
	private String summary;

	private String imageUrl;
	private String videoUrl;
	private String shareUrl;

	private int vote;
	private int heat;

	private int pinLevel;

	private int flagCount;

	public int getId()
	{
		return id;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setForum(ShareInfo forum)
	{
		this.forum = forum;
	}

	public void setAuthor(User2 author)
	{
		this.author = author;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setLikers(List<User2> likers)
	{
		this.likers = likers;
	}

	public String getTitle()
	{
		return title;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setReplies(List<User2> replies)
	{
		this.replies = replies;
	}

	public String getContent()
	{
		return content;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}

	public int getImageCount()
	{
		return imageCount;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public void setUpdateTime(String updateTime)
	{
		this.updateTime = updateTime;
	}

	public User2 getAuthor()
	{
		return author;
	}

	public void setGender(int gender)
	{
		this.gender = gender;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public String getCreateTime()
	{
		return createTime;
	}

	public void setImageCount(int imageCount)
	{
		this.imageCount = imageCount;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public String getUpdateTime()
	{
		return updateTime;
	}

	public void setViews(int views)
	{
		this.views = views;
	}

	public void setVideoUrl(String videoUrl)
	{
		this.videoUrl = videoUrl;
	}

	public String getLocation()
	{
		return location;
	}

	public void setCommentCount(int commentCount)
	{
		this.commentCount = commentCount;
	}

	public void setShareUrl(String shareUrl)
	{
		this.shareUrl = shareUrl;
	}

	public int getViews()
	{
		return views;
	}

	public void setForumId(int forumId)
	{
		this.forumId = forumId;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

	public int getVote()
	{
		return vote;
	}

	public void setVote(int vote)
	{
		this.vote = vote;
	}

	public int getHeat()
	{
		return heat;
	}

	public void setHeat(int heat)
	{
		this.heat = heat;
	}

	public int getPinLevel()
	{
		return pinLevel;
	}

	public void setPinLevel(int pinLevel)
	{
		this.pinLevel = pinLevel;
	}

	public ShareInfo getForum()
	{
		return forum;
	}

	public void setFlagCount(int flagCount)
	{
		this.flagCount = flagCount;
	}

	public String getSummary()
	{
		return summary;
	}

	public void setPageCount(int pageCount)
	{
		this.pageCount = pageCount;
	}

	public List<User2> getReplies()
	{
		return replies;
	}

	public void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}

	public int getPageCount()
	{
		return pageCount;
	}

	public void setScore(int score)
	{
		this.score = score;
	}

	public int getScore()
	{
		return score;
	}

	public void setRank(int rank)
	{
		this.rank = rank;
	}

	public int getRank()
	{
		return rank;
	}

}
