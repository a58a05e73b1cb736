/*
 * Tests of the station-guide form and the new-post form. Each form is checked for its input rules,
 * which are reported by toast, and for the fields the forum server receives. The tests also cover
 * how each form reports a failed request once the server is stopped, and how the post form
 * switches between its guest and logged-in layouts.
 */
package info.britenix.hzmtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import forum.ForumServer;

import info.britenix.hzmtr.activities.AddCommentActivity;
import info.britenix.hzmtr.activities.AddPostActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PostingTest extends ForumTestCase {
	@Test
	public void stationGuideIsCheckedThenPostedAndAwaitsAudit() throws Exception {
		startApp();
		// Station 3 is the one whose title reads 凤起路.
		AddCommentActivity guide = open(AddCommentActivity.class, new Intent().putExtra("station_id", 3));
		assertEquals("凤起路", ((TextView) guide.findViewById(R.id.tvTitle)).getText().toString());
		EditText content = (EditText) guide.findViewById(R.id.edtContent);
		View ok = guide.findViewById(R.id.btnOk);
		content.setText("太短了");
		// The content is checked before the name. Text shorter than 10 characters gets this toast
		// even though no name has been entered yet.
		ok.performClick();
		assertEquals(app.getString(R.string.contentmorethan10char), ShadowToast.getTextOfLatestToast());
		content.setText("从B出口出站，步行三分钟到西湖");
		ok.performClick();
		// Valid content with an empty name now reaches the name check.
		assertEquals(app.getString(R.string.entername), ShadowToast.getTextOfLatestToast());

		((EditText) guide.findViewById(R.id.edtName)).setText("小王");
		ok.performClick();
		String audited = app.getString(R.string.commenttobeaudited);
		// String.valueOf stops a null message from failing the comparison while the request is
		// still under way.
		waitUntil(() -> audited.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(audited, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, server.guides.size());
		// The server keeps form fields as strings, so station 3 arrives as "3".
		assertEquals("3", server.guides.get(0).get("stationid"));
		assertEquals("小王", server.guides.get(0).get("username"));
		// The screen stays open after a successful post until the dialog's positive button is
		// pressed. idle() lets that click's work run before finishing is checked.
		assertFalse(guide.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void offlineGuideAndPostAreReportedAsFailed() throws Exception {
		startApp();
		// The server is stopped before either screen opens, so both submissions fail.
		server.stop();
		String failed = app.getString(R.string.post_failed);
		AddCommentActivity guide = open(AddCommentActivity.class, new Intent().putExtra("station_id", 3));
		((EditText) guide.findViewById(R.id.edtContent)).setText("从B出口出站，步行三分钟到西湖");
		((EditText) guide.findViewById(R.id.edtName)).setText("小王");
		guide.findViewById(R.id.btnOk).performClick();
		waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		// A failure must not leave the latest dialog showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// The toast is reset so that the next wait cannot match the failure toast left by the
		// guide screen.
		ShadowToast.reset();
		AddPostActivity add = open(AddPostActivity.class, new Intent());
		((EditText) add.findViewById(R.id.edtTitle)).setText("末班车时间");
		((EditText) add.findViewById(R.id.edtContent)).setText("地铁几点停运？");
		add.findViewById(R.id.postByGeustButton).performClick();
		waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guestPostIsCheckedThenPostedForReview() throws Exception {
		AddPostActivity add = open(AddPostActivity.class, new Intent());
		// With no one logged in, only the guest layout is shown.
		assertEquals(View.VISIBLE, add.findViewById(R.id.post_by_logout).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.post_by_login).getVisibility());
		((EditText) add.findViewById(R.id.edtTitle)).setText("问 ");
		((EditText) add.findViewById(R.id.edtContent)).setText("地铁几点停运？");
		add.findViewById(R.id.postByGeustButton).performClick();
		// The title "问 " is two characters long, yet it is rejected, so the trailing space is not
		// counted toward the 2 to 15 range.
		assertEquals(app.getString(R.string.title_enter_2to15_characters), ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.edtTitle)).setText("末班车时间");
		add.findViewById(R.id.postByGeustButton).performClick();
		waitUntil(() -> app.getString(R.string.post_success_and_review).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(app.getString(R.string.post_success_and_review), ShadowToast.getTextOfLatestToast());
		ForumServer.Post post = server.posts.get(0);
		assertEquals("末班车时间", post.title);
		// The first user a test adds gets id 2, as the last test shows, so a guest post is stored
		// under the account with id 1.
		assertEquals(1, post.user.id);
		// After a successful post, the title field is cleared for the next one.
		assertEquals("", ((EditText) add.findViewById(R.id.edtTitle)).getText().toString());

		// A login from this screen comes back as 1000, and the post is then under the user's name.
		logIn(addUser("小明"));
		shadowOf(add).callOnActivityResult(0, 1000, null);
		assertEquals(View.VISIBLE, add.findViewById(R.id.post_by_login).getVisibility());
	}

	@Test
	public void loggedInUserPostsUnderOwnNameAndSharesToWeibo() throws Exception {
		logIn(addUser("小明"));
		AddPostActivity add = open(AddPostActivity.class, new Intent());
		assertEquals(View.VISIBLE, add.findViewById(R.id.post_by_login).getVisibility());
		((EditText) add.findViewById(R.id.edtTitle)).setText("换乘攻略");
		((EditText) add.findViewById(R.id.edtContent)).setText("凤起路换乘2号线很方便");
		add.findViewById(R.id.postButton).performClick();
		waitUntil(() -> app.getString(R.string.post_success).equals(ShadowToast.getTextOfLatestToast()));
		// A logged-in user's post is stored under that user's own id, 2.
		assertEquals(2, server.posts.get(0).user.id);
		// After posting, the next activity started carries the post content as its "text" extra.
		Intent share = shadowOf(add).getNextStartedActivity();
		assertEquals("凤起路换乘2号线很方便", share.getStringExtra("text"));
		assertFalse(server.posts.isEmpty());
		assertTrue(add.findViewById(R.id.selectButton).isShown());
	}
}
