/*
 * Holds one comment as Constants.paseCommentsData reads it: its numeric id, the id of its post as
 * a string, the text, the creation time and the author.
 */
package info.britenix.hzmtr.models;

/**
 * 评论信息类
 */
public class CommentInfo {
	private int commentID;
	private String postID;
	private String commentContent;
	/**
	 * The server's "created" string kept as sent, not parsed into a date.
	 */
	private String postTime;
	private UserInfo userInfo;

	public int getCommentID() {
		return commentID;
	}
	public void setCommentID(int commentID) {
		this.commentID = commentID;
	}
	public String getPostID() {
		return postID;
	}
	public void setPostID(String postID) {
		this.postID = postID;
	}
	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	public String getPostTime() {
		return postTime;
	}
	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
