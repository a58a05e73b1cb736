package info.britenix.hzmtr;

import forum.ForumServer;

import info.britenix.hzmtr.models.UserInfo;
import info.britenix.hzmtr.util.UserInfoManager;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;

import xlistView.XListView;

/**
 * Tests against the forum server replacement on 127.0.0.1:80, which the hosts file points the
 * app's host names at.
 */
public abstract class ForumTestCase extends AppTestCase {
	protected ForumServer server;

	@Before
	public void startServer() throws Exception {
		server = new ForumServer(80);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected ForumServer.User addUser(String name) {
		ForumServer.User user = new ForumServer.User();
		// Ids are 1-based list positions, so users must only be added in order and never removed.
		// The same holds for posts and comments below.
		user.id = server.users.size() + 1;
		// Distinct per user. Tests that need a real Weibo uid overwrite it, as with "5001".
		user.aid = "weibo" + user.id;
		user.name = name;
		user.headurl = "";
		server.users.add(user);
		return user;
	}

	protected ForumServer.Post addPost(ForumServer.User user, String title) {
		ForumServer.Post post = new ForumServer.Post();
		post.id = server.posts.size() + 1;
		post.cityid = 11;
		post.user = user;
		post.title = title;
		post.content = title + "的内容";
		post.created = "2026-12-01 08:00";
		server.posts.add(post);
		return post;
	}

	protected ForumServer.Comment addComment(ForumServer.Post post, ForumServer.User user, String text) {
		ForumServer.Comment comment = new ForumServer.Comment();
		comment.id = server.comments.size() + 1;
		comment.post = post;
		comment.user = user;
		comment.comment = text;
		comment.created = "2026-12-01 09:00";
		server.comments.add(comment);
		return comment;
	}

	/** Taps the list's load-more footer and waits until it stops loading; returns the footer's text. */
	protected static String loadMore(XListView list) throws InterruptedException {
		// The last adapter position is the load-more footer.
		TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		// The footer shows "+" again once loading ends, whether it succeeded or failed.
		waitUntil(() -> "+".equals(footer.getText().toString()));
		return footer.getText().toString();
	}

	/** Logs the app in as the server's user, as a finished Weibo login leaves it. */
	protected void logIn(ForumServer.User user) {
		UserInfo info = new UserInfo();
		info.setUserID(user.aid);
		info.setUserName(user.name);
		info.setRUid(user.id);
		info.setLogin(true);
		UserInfoManager.getSingleton().setUserInfo(info);
		// Saved to preferences as well, for screens that read the user back from there.
		UserInfoManager.getSingleton().saveUserInfo(app);
	}
}
