/*
 * Robolectric tests of the signed-in user's home screen against the local forum server. Each test
 * seeds users, posts, comments and favourites on that server, logs in, opens MyHomeActivity and
 * checks what each tab lists and which post a tapped row opens. The tests also cover paging once
 * the server is stopped, and logout. The list field is set by the tests that need it and is read
 * through rows().
 */
package info.britenix.hzmtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import forum.ForumServer;

import info.britenix.hzmtr.activities.DetailPostActivity;
import info.britenix.hzmtr.activities.MyHomeActivity;
import info.britenix.hzmtr.models.CommentInfo;
import info.britenix.hzmtr.models.PostInfo;
import info.britenix.hzmtr.util.UserInfoManager;

import org.junit.Test;

import xlistView.XListView;

public class MyHomeTest extends ForumTestCase {
	private XListView list;

	/**
	 * XListView wraps its data in a HeaderViewListAdapter, so the wrapped adapter is taken; counts
	 * and items then leave out header and footer rows.
	 */
	private ListAdapter rows() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void tabsShowTheUsersOwnDataAndOpenPosts() throws Exception {
		ForumServer.User me = addUser("我");
		ForumServer.User other = addUser("别人");
		ForumServer.Post mine = addPost(me, "我的帖子");
		ForumServer.Post theirs = addPost(other, "别人的帖子");
		// The other user's comment on my post should be listed. My own comment on their post
		// should not, which is why one row is expected.
		addComment(mine, other, "说得好");
		addComment(theirs, me, "不是评论我的");
		theirs.collectors.add(me.id);
		logIn(me);

		MyHomeActivity home = open(MyHomeActivity.class, new Intent());
		assertEquals("我", ((TextView) home.findViewById(R.id.userName)).getText().toString());
		list = (XListView) home.findViewById(R.id.xListView);
		waitUntil(() -> rows().getCount() == 1);
		assertEquals("说得好", ((CommentInfo) rows().getItem(0)).getCommentContent());
		// Position 1 is the first data row, because the header takes position 0. Clicking that row
		// opens the post the comment belongs to.
		list.performItemClick(null, 1, 1);
		assertEquals(mine.id, shadowOf(home).getNextStartedActivity().getIntExtra("post_id", 0));

		home.findViewById(R.id.my_posts).performClick();
		waitUntil(() -> rows().getCount() == 1);
		assertEquals("我的帖子", ((PostInfo) rows().getItem(0)).getTitle());

		home.findViewById(R.id.my_favorites).performClick();
		// When the tab changes, the My Posts list may still hold one row. The id check keeps the
		// wait from passing on that old row.
		waitUntil(() -> rows().getCount() == 1 && ((PostInfo) rows().getItem(0)).getPostID() == theirs.id);
		list.performItemClick(null, 1, 1);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailPostActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(theirs.id, opened.getIntExtra("post_id", 0));
	}

	@Test
	public void offlineLoadMoreStops() throws Exception {
		ForumServer.User me = addUser("我");
		ForumServer.User other = addUser("别人");
		ForumServer.Post mine = addPost(me, "我的帖子");
		// Eleven comments fill the first page of 10 and leave one for a further page, so a
		// load-more request is still due once the server is stopped.
		for (int i = 1; i <= 11; i++) {
			addComment(mine, other, "评论" + i);
		}
		logIn(me);
		MyHomeActivity home = open(MyHomeActivity.class, new Intent());
		list = (XListView) home.findViewById(R.id.xListView);
		waitUntil(() -> rows().getCount() == 10);
		server.stop();
		assertEquals("+", loadMore(list));
	}

	@Test
	public void logoutClearsTheUser() throws Exception {
		logIn(addUser("我"));
		MyHomeActivity home = open(MyHomeActivity.class, new Intent());
		home.findViewById(R.id.btn_logout).performClick();
		assertFalse(UserInfoManager.getSingleton().getUserInfo().isLogin());
		// Logout must clear the in-memory flag and also remove the stored "ruid" preference.
		assertFalse(app.getSharedPreferences("UserInfo", 0).contains("ruid"));
		assertTrue(home.isFinishing());
	}
}
