/*
 * Holds one forum post as plain data: its city and post IDs, title, content, posting time as a
 * string, like, dislike and comment counts, and the poster's UserInfo. Each getter and setter
 * reads or writes one field, with no checks and no derived values. The three Boolean flags start
 * as false, while the counts default to 0 and the strings and userInfo to null until they are set.
 */
package info.britenix.hzmtr.models;

/**
 * 帖子信息类
 *
 */
public class PostInfo {
	/**
	 * 帖子所在的城市ID
	 */
	private int cityID;
	/**
	 * 帖子ID
	 */
	private int postID;
	/**
	 * 帖子的标题
	 */
	private String title;
	/**
	 * 帖子的内容
	 */
	private String content;
	/**
	 * 帖子的发帖时间
	 */
	private String postTime;
	/**
	 * 帖子的收藏状态
	 */
	private Boolean isCollected = false;
	/**
	 * 帖子的点赞次数
	 */
	private int likedCount;
	/**
	 * 帖子的踩的次数
	 */
	private int unLikedCount;
	/**
	 * 用户是否点赞
	 */
	private Boolean isUserLiked = false;
	/**
	 * 用户是否踩
	 */
	private Boolean isUserSteped = false;
	/**
	 * 评论总数
	 */
	private int comments;
	
	/**
	 * 发帖人信息
	 */
	private UserInfo userInfo;

	
	public int getCityID() {
		return cityID;
	}
	public void setCityID(int cityID) {
		this.cityID = cityID;
	}
	public int getPostID() {
		return postID;
	}
	public void setPostID(int postID) {
		this.postID = postID;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPostTime() {
		return postTime;
	}
	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
	public int getComments() {
		return comments;
	}
	public void setComments(int comments) {
		this.comments = comments;
	}
	public int getLikedCount() {
		return likedCount;
	}
	public void setLikedCount(int likedCount) {
		this.likedCount = likedCount;
	}
	public int getUnLikedCount() {
		return unLikedCount;
	}
	public void setUnLikedCount(int unLikedCount) {
		this.unLikedCount = unLikedCount;
	}
	/**
	 * The flags are Boolean objects, so a setter given null stores it and this getter returns it;
	 * unboxing that result into a boolean would then throw NullPointerException.
	 */
	public Boolean isCollected() {
		return isCollected;
	}
	public void setCollected(Boolean isCollected) {
		this.isCollected = isCollected;
	}
	public Boolean isUserLiked() {
		return isUserLiked;
	}
	public void setUserLiked(Boolean isUserLiked) {
		this.isUserLiked = isUserLiked;
	}
	public Boolean isUserSteped() {
		return isUserSteped;
	}
	public void setUserSteped(Boolean isUserSteped) {
		this.isUserSteped = isUserSteped;
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}
	/**
	 * Stores the reference itself, so later changes to that UserInfo object show through this
	 * post.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	
	

	
}
