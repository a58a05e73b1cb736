/*
 * Gathers app-wide helpers: the data directory, unpacking a city's zip into it, a version check
 * against DATA_VERSION, and parsers that turn paged JSON from the forum API into PostInfo,
 * CommentInfo and UserInfo objects. Both page parsers go through parsePage, which writes the
 * meta.next link into the caller's StringBuffer and returns the objects array; the caller's list
 * is then replaced or extended in place. A JSONException stops parsing and is printed and
 * swallowed, so a list may be left cleared or partly filled.
 */
package info.britenix.hzmtr.util;

import android.content.Context;

import info.britenix.hzmtr.models.CommentInfo;
import info.britenix.hzmtr.models.PostInfo;
import info.britenix.hzmtr.models.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Constants {
	/**
	 * The version of the city data that the app ships, as its marker file "6.32" says.
	 */
	public static final float DATA_VERSION = 6.32f;

	private static String mPhoneIMEI;

	public enum CommentsCategory {
		CommentPost
	}

	public enum PostsCategory {
		MyPosts, CollectPosts, ForumPosts
	}

	public enum PostUserEvent {
		PostLiked, PostSteped, PostCollected, postCancelCollected
	}

	public static void setPhoneIMEI(String imei) {
		mPhoneIMEI = imei;
	}

	/**
	 * The app's private files directory; city zips and the pages unpacked from them live here.
	 */
	public static String getDataPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Unzips <dataPath>/<cityId>.zip into <dataPath>.
	 */
	public static void extractStationFile(Context context, int cityId) throws IOException {
		File dataDir = new File(getDataPath(context));
		// City 11, for example, reads 11.zip from the files directory.
		ZipInputStream zin = new ZipInputStream(new FileInputStream(new File(dataDir, cityId + ".zip")));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				// Entry names resolve against dataDir, so "a/b/x.htm" is written to
				// dataDir/a/b/x.htm, replacing any file already there.
				File file = new File(dataDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are made even when no directory entry for them came first.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				int length;
				// read stops at the end of the current entry, so each pass of the outer loop
				// copies exactly one file.
				while ((length = zin.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
				out.close();
			}
		} finally {
			zin.close();
		}
	}

	/**
	 * True when the local data is not older than the data the app ships.
	 */
	public static boolean isNewVer(Context context, int cityId, float localVersion) {
		// Only localVersion is compared: 6.32 or 7.0 counts as new and 6.3 does not.
		return localVersion >= DATA_VERSION;
	}

	/**
	 * Reads a page of comments: a first page replaces the list, a next page is appended. nextUrl
	 * gets the path of the next page without its leading slash, or is emptied.
	 */
	public static void paseCommentsData(CommentsCategory category, Boolean isGetMore, String data,
			ArrayList<CommentInfo> comments, StringBuffer nextUrl) {
		try {
			// Parsed before the clear, so a body that isn't a valid page leaves the old list as it
			// was.
			JSONArray objects = parsePage(data, nextUrl);
			// isGetMore is a Boolean unboxed here, so null would throw NullPointerException.
			if (!isGetMore) {
				comments.clear();
			}
			for (int i = 0; i < objects.length(); i++) {
				JSONObject obj = objects.getJSONObject(i);
				CommentInfo comment = new CommentInfo();
				comment.setCommentID(obj.getInt("id"));
				comment.setPostID(obj.getString("post_id"));
				comment.setCommentContent(obj.getString("comment"));
				comment.setPostTime(obj.getString("created"));
				comment.setUserInfo(paseUserInfo(obj.getJSONObject("user")));
				comments.add(comment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a page of posts as paseCommentsData does comments; a collected post stands in its
	 * collect's "post".
	 */
	public static void pasePostsData(PostsCategory category, Boolean isGetMore, String data,
			ArrayList<PostInfo> posts, StringBuffer nextUrl) {
		try {
			JSONArray objects = parsePage(data, nextUrl);
			if (!isGetMore) {
				posts.clear();
			}
			for (int i = 0; i < objects.length(); i++) {
				JSONObject obj = objects.getJSONObject(i);
				// For CollectPosts each object wraps the post under "post"; for other categories
				// the object is the post itself.
				posts.add(pasePostInfo(category == PostsCategory.CollectPosts ? obj.getJSONObject("post") : obj));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * id, cityid, title, content, created, good, bad, comments and user must be present or a
	 * JSONException is thrown; liked, steped and collected default to false.
	 */
	public static PostInfo pasePostInfo(JSONObject obj) throws JSONException {
		PostInfo post = new PostInfo();
		post.setPostID(obj.getInt("id"));
		post.setCityID(obj.getInt("cityid"));
		post.setTitle(obj.getString("title"));
		post.setContent(obj.getString("content"));
		post.setPostTime(obj.getString("created"));
		post.setLikedCount(obj.getInt("good"));
		post.setUnLikedCount(obj.getInt("bad"));
		post.setComments(obj.getInt("comments"));
		post.setUserLiked(obj.optBoolean("liked"));
		post.setUserSteped(obj.optBoolean("steped"));
		post.setCollected(obj.optBoolean("collected"));
		post.setUserInfo(paseUserInfo(obj.getJSONObject("user")));
		return post;
	}

	private static UserInfo paseUserInfo(JSONObject obj) throws JSONException {
		UserInfo user = new UserInfo();
		user.setRUid(obj.getInt("id"));
		user.setUserName(obj.getString("name"));
		// A missing headurl gives "" instead of an exception.
		user.setUserIconUrlStr(obj.optString("headurl"));
		return user;
	}

	private static JSONArray parsePage(String data, StringBuffer nextUrl) throws JSONException {
		JSONObject page = new JSONObject(data);
		JSONObject meta = page.getJSONObject("meta");
		// Cleared first, so a page whose next is null or missing leaves it empty, which stops
		// further load-more requests.
		nextUrl.setLength(0);
		if (!meta.isNull("next")) {
			// Only one leading slash is removed: "/api/v3/rlife/?offset=20" becomes
			// "api/v3/rlife/?offset=20", ready to append to a base URL ending in a slash.
			nextUrl.append(meta.getString("next").replaceFirst("^/", ""));
		}
		return page.getJSONArray("objects");
	}
}
