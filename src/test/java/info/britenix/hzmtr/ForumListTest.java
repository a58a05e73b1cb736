/*
 * Walks from the metro map's forum entrance into the forum list. It checks newest-first paging
 * against the server's page size. It also checks which screen opens from a post row, from the
 * add-post button, and from the user button before and after login.
 */
package info.britenix.hzmtr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import forum.ForumServer;

import info.britenix.hzmtr.activities.AddPostActivity;
import info.britenix.hzmtr.activities.DetailPostActivity;
import info.britenix.hzmtr.activities.ForumActivity;
import info.britenix.hzmtr.activities.MetroMap;
import info.britenix.hzmtr.activities.MyHomeActivity;
import info.britenix.hzmtr.activities.UserLoginActivity;
import info.britenix.hzmtr.models.PostInfo;

import org.junit.Test;

import xlistView.XListView;

public class ForumListTest extends ForumTestCase {
	@Test
	public void mapOpensTheCitysPostsNewestFirstWithTheirScreens() throws Exception {
		ForumServer.User me = addUser("我");
		ForumServer.User other = addUser("别人");
		// PAGE + 1 posts leave exactly one for the second page. Odd and even numbers alternate
		// between the two authors.
		for (int i = 1; i <= ForumServer.PAGE + 1; i++) {
			addPost(i % 2 == 0 ? me : other, "帖子" + i);
		}
		MetroMap map = open(MetroMap.class, startApp());
		map.findViewById(R.id.forum_entrance).performClick();
		Intent entrance = shadowOf(map).getNextStartedActivity();
		assertEquals(ForumActivity.class.getName(), entrance.getComponent().getClassName());

		ForumActivity forum = open(ForumActivity.class, entrance);
		XListView list = (XListView) forum.findViewById(R.id.xListView);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil(() -> rows.getCount() == ForumServer.PAGE);
		// Newest first: with PAGE + 1 posts, the first row is 帖子11, so the assertions imply a PAGE
		// of 10.
		assertEquals("帖子11", ((PostInfo) rows.getItem(0)).getTitle());
		assertEquals("帖子10", ((PostInfo) rows.getItem(1)).getTitle());
		// The last view of the full adapter is the load-more footer. Clicking it fetches the
		// second page, which holds the oldest post.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitUntil(() -> rows.getCount() == ForumServer.PAGE + 1);
		assertEquals("帖子1", ((PostInfo) rows.getItem(ForumServer.PAGE)).getTitle());

		// Position 2 is wrapped index 1, 帖子10. Its post ID is 10 because addPost numbers posts in
		// the order they are added.
		list.performItemClick(null, 2, 2);
		Intent opened = shadowOf(forum).getNextStartedActivity();
		assertEquals(DetailPostActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(10, opened.getIntExtra("post_id", 0));
		forum.findViewById(R.id.add_post).performClick();
		assertEquals(AddPostActivity.class.getName(), shadowOf(forum).getNextStartedActivity().getComponent().getClassName());
		// While logged out, the user button opens the login screen. After logIn, the same button
		// opens the user's home.
		forum.findViewById(R.id.user_login).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(forum).getNextStartedActivity().getComponent().getClassName());
		logIn(me);
		forum.findViewById(R.id.user_login).performClick();
		assertEquals(MyHomeActivity.class.getName(), shadowOf(forum).getNextStartedActivity().getComponent().getClassName());
	}
}
