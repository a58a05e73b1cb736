/*
 * Drives the post detail screen against the local forum server. It covers loading a post and its
 * comments in pages, posting plain and reply comments, liking, and collecting then uncollecting.
 * It also covers behavior while the server is down and the refusals given to a logged-out user or
 * an empty comment. Every step that triggers a request waits, running the main looper, until the
 * list or the server's state changes.
 */
package info.britenix.hzmtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import forum.ForumServer;

import info.britenix.hzmtr.activities.DetailPostActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import xlistView.XListView;

public class DetailPostTest extends ForumTestCase {
	private DetailPostActivity detail;
	private XListView list;

	private DetailPostActivity openPost(ForumServer.Post post) throws Exception {
		detail = open(DetailPostActivity.class, new Intent().putExtra("post_id", post.id));
		list = (XListView) detail.findViewById(R.id.xListView);
		// The wait covers both conditions: rows have arrived, and the first of them is the post
		// itself rather than a comment.
		waitUntil(() -> rows().getCount() > 0 && postRow() != null);
		return detail;
	}

	private ListAdapter rows() {
		// XListView wraps its adapter with header and footer views. Unwrapping gives just the post
		// row followed by the comment rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The post's own row, list position 1 under the header. */
	private View postRow() {
		// View type 0 at wrapped index 0 marks the post row. Its full-adapter position is 1
		// because the header takes position 0.
		return rows().getItemViewType(0) == 0 ? list.getAdapter().getView(1, null, list) : null;
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void tap(int id) throws Exception {
		postRow().findViewById(id).performClick();
	}

	/** 作者's post with twelve comments, opened by the logged-in user; the first ten comments show. */
	private ForumServer.Post openCommentedPost(ForumServer.User me) throws Exception {
		ForumServer.User author = addUser("作者");
		ForumServer.Post post = addPost(author, "末班车");
		for (int i = 1; i <= 12; i++) {
			addComment(post, author, "评论" + i);
		}
		logIn(me);
		openPost(post);
		// 11 rows means the post plus the first ten of the twelve comments.
		waitUntil(() -> rows().getCount() == 11);
		return post;
	}

	@Test
	public void postWithCommentsPagesRepliesLikesAndCollects() throws Exception {
		ForumServer.User me = addUser("我");
		ForumServer.Post post = openCommentedPost(me);
		assertEquals("末班车", text(postRow(), R.id.post_title));
		assertEquals("12", text(postRow(), R.id.comment_count_view));
		assertEquals(11, rows().getCount());

		loadMore(list);
		// Loading more adds the last two comments, giving 13 rows. Full position 13 is wrapped
		// index 12, the twelfth comment.
		waitUntil(() -> rows().getCount() == 13);
		assertEquals("评论12", text(list.getAdapter().getView(13, null, list), R.id.post_Content));

		EditText edit = (EditText) detail.findViewById(R.id.edtComment);
		edit.setText("同问");
		detail.findViewById(R.id.post_comment_btn).performClick();
		waitUntil(() -> server.comments.size() == 13);
		assertEquals("同问", server.comments.get(12).comment);
		// A comment typed without picking a row carries no replyfor link.
		assertNull(server.comments.get(12).replyfor);

		// Position 2 is wrapped index 1, the first comment, with ID 1 and author 作者. Tapping it
		// prefills a reply, and the comment sent next links to /api/v3/comment/1/.
		list.performItemClick(null, 2, 2);
		assertTrue(edit.getText().toString().startsWith("回复:作者"));
		detail.findViewById(R.id.post_comment_btn).performClick();
		waitUntil(() -> server.comments.size() == 14);
		assertEquals("/api/v3/comment/1/", server.comments.get(13).replyfor);

		tap(R.id.liked_layout);
		waitUntil(() -> "1".equals(text(postRow(), R.id.liked_count_view)));
		assertTrue(post.likers.contains(me.id));
		assertEquals("1", text(postRow(), R.id.liked_count_view));

		tap(R.id.collect_layout);
		// The collected state is read from the icon's drawable resource, since the collect action
		// shows no count.
		waitUntil(() -> shadowOf(((ImageView) postRow().findViewById(R.id.collect_view)).getDrawable())
				.getCreatedFromResId() == R.drawable.forum_collected_icon);
		assertTrue(post.collectors.contains(me.id));
		tap(R.id.collect_layout);
		waitUntil(() -> post.collectors.isEmpty());
		assertTrue(post.collectors.isEmpty());
	}

	@Test
	public void offlineLoadMoreStopsAndCollectCanBeRetried() throws Exception {
		ForumServer.User me = addUser("我");
		ForumServer.Post post = openCommentedPost(me);
		server.stop();
		// With the server stopped, load more still ends with the footer back at "+", so the list
		// can be retried.
		assertEquals("+", loadMore(list));

		tap(R.id.collect_layout);
		// Waits until the failed collect thread has ended, so the new server on port 80 receives
		// only the retried request.
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("PostUserEventThread")));
		// The new server starts empty, so the post is added back for the retried collect to find.
		server = new ForumServer(80);
		server.posts.add(post);
		tap(R.id.collect_layout);
		waitUntil(() -> post.collectors.contains(me.id));
		assertTrue(post.collectors.contains(me.id));
	}

	@Test
	public void loggedOutLikeAndEmptyCommentAreRefused() throws Exception {
		ForumServer.Post post = addPost(addUser("作者"), "换乘");
		openPost(post);
		tap(R.id.liked_layout);
		// No logIn has run here, so the like is refused with a toast and no liker reaches the
		// server.
		assertEquals(app.getString(R.string.try_again_by_login), ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.post_comment_btn).performClick();
		// An empty comment box gets the 1-to-200-character toast, and nothing is posted.
		assertEquals(app.getString(R.string.comment_enter_1to200_characters), ShadowToast.getTextOfLatestToast());
		assertTrue(post.likers.isEmpty());
		assertTrue(server.comments.isEmpty());
	}
}
