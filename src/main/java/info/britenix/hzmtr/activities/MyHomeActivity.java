/*
 * Shows the signed-in user's page, whose three tabs share one pull-to-refresh list: comments on
 * the user's posts, the user's own posts, and collected posts. Which tab is selected is recorded
 * only by which of the three buttons is disabled. Clicks, refresh, load-more and the response
 * handler all read that state. getData builds a first-page or next-page URL and starts a
 * GetDataThread, which posts the response body, category and load-more flag to mHandler. There, on
 * the main thread, the body is parsed into the matching list and next-page buffer.
 */
package info.britenix.hzmtr.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.adapters.DetailPostAdapter;
import info.britenix.hzmtr.adapters.PostAdapter;
import info.britenix.hzmtr.models.CommentInfo;
import info.britenix.hzmtr.models.PostInfo;
import info.britenix.hzmtr.util.Constants;
import info.britenix.hzmtr.util.SinaWeiboManager;
import info.britenix.hzmtr.util.UserInfoManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import xlistView.XListView;

public class MyHomeActivity extends Activity implements XListView.IXListViewListener {

	private UserInfoManager userManager;

	private Button commentedButton;
	private Button publishedButton;
	private Button collectButton;

	private PostAdapter mPostAdapter;
	private DetailPostAdapter mDetailAdapter;
	private XListView mListView;

	private ArrayList<CommentInfo> commentOnMyArray;
	private ArrayList<PostInfo> mMyPostArray;
	private ArrayList<PostInfo> forumCollectArray;

	/**
	 * Next-page URL paths, one per tab, appended to the API base by getData; an empty buffer means
	 * there is no further page to load.
	 */
	private StringBuffer moreCommentsUrlStr;
	private StringBuffer moreMyPostUrlStr;
	private StringBuffer moreForumCollectUrlStr;
	
	private SinaWeiboManager sinaManager;

	/**
	 * Tags each request with the list it fills; it travels through the message Bundle as a
	 * Serializable so the handler can route the response.
	 */
	private enum GetDataCategory {
		GetCommentOnMy, GetMyPost, GetforumCollect
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_home);

		// User info must already be loaded, here by the application class, because the name is
		// read from it immediately below.
		userManager = UserInfoManager.getSingleton();
		sinaManager = SinaWeiboManager.getSingleton(this);
		sinaManager.setContext(this);

		TextView userName = (TextView) this.findViewById(R.id.userName);
		userName.setText(userManager.getUserInfo().getUserName());

		mMyPostArray = new ArrayList<PostInfo>();
		commentOnMyArray = new ArrayList<CommentInfo>();
		forumCollectArray = new ArrayList<PostInfo>();

		mListView = (XListView) this.findViewById(R.id.xListView);
		// The comments tab is the initial view, so its adapter is bound to the list first.
		mDetailAdapter = new DetailPostAdapter(commentOnMyArray, this, mListView, null);
		mListView.setAdapter(mDetailAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		moreCommentsUrlStr = new StringBuffer();
		moreMyPostUrlStr = new StringBuffer();
		moreForumCollectUrlStr = new StringBuffer();

		Button btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyHomeActivity.this.finish();
			}
		});

		Button logout = (Button) this.findViewById(R.id.btn_logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userManager.clearUserInfo(MyHomeActivity.this);
				sinaManager.weiboLogout();
				MyHomeActivity.this.finish();
			}
		});

		commentedButton = (Button) this.findViewById(R.id.comment_on_me);
		publishedButton = (Button) this.findViewById(R.id.my_posts);
		collectButton = (Button) this.findViewById(R.id.my_favorites);
		// Disabling the comments button marks it as the selected tab; exactly one button is
		// disabled at a time after any tab click.
		commentedButton.setEnabled(false);
		commentedButton
				.setBackgroundResource(R.drawable.forum_home_left_tag_background);
		commentedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentedButton
						.setBackgroundResource(R.drawable.forum_home_left_tag_background);
				publishedButton.setBackgroundColor(0x00000000);
				collectButton.setBackgroundColor(0x00000000);

				commentedButton.setEnabled(false);
				publishedButton.setEnabled(true);
				collectButton.setEnabled(true);
				
				mListView.setAdapter(mDetailAdapter);
				mDetailAdapter.notifyDataSetChanged();

				// Only an empty list triggers a fetch, so switching back to a tab reuses its
				// loaded rows; pull-to-refresh is the way to reload.
				if (commentOnMyArray.size() == 0)
					getData(GetDataCategory.GetCommentOnMy, false);
			}
		});

		publishedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentedButton.setBackgroundColor(0x00000000);
				publishedButton
						.setBackgroundResource(R.drawable.forum_home_middle_tag_background);
				collectButton.setBackgroundColor(0x00000000);

				commentedButton.setEnabled(true);
				publishedButton.setEnabled(false);
				collectButton.setEnabled(true);
				
				// One PostAdapter serves both the my-posts and favorites tabs; switching between
				// them swaps its backing list instead of creating another adapter.
				if (mPostAdapter == null) {
					mPostAdapter = new PostAdapter(mMyPostArray,
							MyHomeActivity.this, mListView);
				} else
					mPostAdapter.setPostList(mMyPostArray);

				mListView.setAdapter(mPostAdapter);
				mPostAdapter.notifyDataSetChanged();

				if (mMyPostArray.size() == 0)
					getData(GetDataCategory.GetMyPost, false);
			}
		});

		collectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentedButton.setBackgroundColor(0x00000000);
				publishedButton.setBackgroundColor(0x00000000);
				collectButton
						.setBackgroundResource(R.drawable.forum_home_right_tag_background);

				commentedButton.setEnabled(true);
				publishedButton.setEnabled(true);
				collectButton.setEnabled(false);
				
				if (mPostAdapter == null) {
					mPostAdapter = new PostAdapter(forumCollectArray,
							MyHomeActivity.this, mListView);
				} else
					mPostAdapter.setPostList(forumCollectArray);

				mPostAdapter.setPostList(forumCollectArray);
				mListView.setAdapter(mPostAdapter);
				mPostAdapter.notifyDataSetChanged();

				if (forumCollectArray.size() == 0)
					getData(GetDataCategory.GetforumCollect, false);
			}
		});

		// The tapped row is resolved against whichever list belongs to the disabled button, and
		// its post id is sent to DetailPostActivity.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				int postID = -1;
				if (!commentedButton.isEnabled()) {
					// List positions are one ahead of the array indexes, so position 1 maps to
					// element 0.
					CommentInfo commentInfo = commentOnMyArray.get(position - 1);
					postID = Integer.valueOf(commentInfo.getPostID());
				} else if (!publishedButton.isEnabled()) {
					PostInfo postInfo = mMyPostArray.get(position - 1);
					postID = postInfo.getPostID();
				} else if (!collectButton.isEnabled()) {
					PostInfo postInfo = forumCollectArray.get(position - 1);
					postID = postInfo.getPostID();
				}
				bundle.putInt("post_id", postID);

				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(MyHomeActivity.this, DetailPostActivity.class);
				MyHomeActivity.this.startActivity(intent);
			}
		});

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Worker threads send what 1 with a Bundle on success and what -2 with no data on
				// any failure.
				if (msg.what == 1) // HTTP_GET_DATA_SUCCEED
				{
					Bundle bundle = msg.getData();
					String tmpStr = bundle.getString("data");
					Boolean isGetMore = bundle.getBoolean("getmore");
					GetDataCategory tmpCategory = (GetDataCategory) bundle
							.getSerializable("category");

					switch (tmpCategory) {
					case GetCommentOnMy:
						// The next-page buffer that getData reads is passed to the parser here;
						// nothing else in this class writes to it.
						Constants.paseCommentsData(Constants.CommentsCategory.CommentPost,
								isGetMore, tmpStr, commentOnMyArray,
								moreCommentsUrlStr);
						// The response may arrive after the user has switched tabs; the array is
						// still updated, but the adapter and spinner are touched only while this
						// tab is shown.
						if (!commentedButton.isEnabled()) {
							mDetailAdapter.notifyDataSetChanged();
							onLoad();
						}
						// Result code 1001 is set for the activity that started this one whenever
						// comment data arrives.
						setResult(1001);
						break;
					case GetMyPost:
						Constants.pasePostsData(Constants.PostsCategory.MyPosts, isGetMore, tmpStr,
								mMyPostArray, moreMyPostUrlStr);
						if (!publishedButton.isEnabled()) {
							mPostAdapter.notifyDataSetChanged();
							onLoad();
						}
						break;
					case GetforumCollect:
						Constants.pasePostsData(Constants.PostsCategory.CollectPosts, isGetMore,
								tmpStr, forumCollectArray,
								moreForumCollectUrlStr);
						if (!collectButton.isEnabled()) {
							mPostAdapter.notifyDataSetChanged();
							onLoad();
						}
						break;
					default:
						break;
					}
				} else if (msg.what == -2) {
					// A failed request only stops the refresh and load-more indicators; the lists
					// keep their previous contents.
					onLoad();
				}

			}
		};

		// The comments tab is selected first, so its first page is requested once its handler exists.
		getData(GetDataCategory.GetCommentOnMy, false);

	}

	/**
	 * Assigned in onCreate before the first getData call; it is created on the main thread, so its
	 * messages are handled there.
	 */
	private Handler mHandler;

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Stops both pull animations and labels the last refresh time as "just now".
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Pull-down reloads the first page of whichever tab is selected, chosen by the disabled
		// button.
		if (!commentedButton.isEnabled())
			getData(GetDataCategory.GetCommentOnMy, false);
		else if (!publishedButton.isEnabled())
			getData(GetDataCategory.GetMyPost, false);
		else if (!collectButton.isEnabled())
			getData(GetDataCategory.GetforumCollect, false);
	}

	@Override
	public void onLoadMore() {
		// Same selection as onRefresh, but requests the next page using the stored next-page path.
		if (!commentedButton.isEnabled())
			getData(GetDataCategory.GetCommentOnMy, true);
		else if (!publishedButton.isEnabled())
			getData(GetDataCategory.GetMyPost, true);
		else if (!collectButton.isEnabled())
			getData(GetDataCategory.GetforumCollect, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, not only at creation, so the icon reflects a login or logout
		// done in another screen.
		showUserIcon();
		// Points the shared Weibo manager back at this activity after returning from another one.
		sinaManager.setContext(this);
	}

	public void showUserIcon() {
		ImageView userIcon = (ImageView) this.findViewById(R.id.user_icon_img);
		
		Bitmap tmpBitmap = userManager.getUserInfo().getUserIcon();
		// Falls back to the bundled not-logged-in icon when there is no bitmap or the user is
		// logged out, even if a stale bitmap is still held.
		if (tmpBitmap == null || !userManager.getUserInfo().isLogin())
			tmpBitmap = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.no_login_small_icon)).getBitmap();

		userIcon.setImageBitmap(tmpBitmap);
	}

	/**
	 * With isGetMore true it uses the tab's stored next-page path; otherwise it builds the
	 * first-page query. The request itself always runs on a new GetDataThread.
	 */
	private void getData(final GetDataCategory category, final Boolean isGetMore) {
		String urlStr;
		if (isGetMore) {
			StringBuffer moreUrlStr;

			switch (category) {
			case GetCommentOnMy:
				moreUrlStr = moreCommentsUrlStr;
				break;
			case GetMyPost:
				moreUrlStr = moreMyPostUrlStr;
				break;
			case GetforumCollect:
				moreUrlStr = moreForumCollectUrlStr;
				break;
			default:
				return; // ! should not be here !
			}

			// With no stored next page, the load-more spinner is stopped here, because no thread
			// will run to send a message.
			if (moreUrlStr != null && moreUrlStr.toString().length() > 0)
				urlStr = "http://api.metro.example/" + moreUrlStr.toString();
			else // no more url
			{
				onLoad();
				return;
			}

		} else {
			String tmpUrl;
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("access_key", "YOUR_ACCESS_KEY"));
			switch (category) {
			case GetCommentOnMy:
				tmpUrl = "api/v3/comment/";
				params.add(new BasicNameValuePair("post__cityid", "11"));
				params.add(new BasicNameValuePair("qryuser", String
						.valueOf(userManager.getUserInfo().getRUid()
								)));
				break;
			case GetMyPost:
				tmpUrl = "api/v3/rlife/";
				params.add(new BasicNameValuePair("user__id", String
						.valueOf(userManager.getUserInfo().getRUid()
								)));
				params.add(new BasicNameValuePair("cityid", "11"));
				break;
			case GetforumCollect:
				tmpUrl = "api/v3/collect/";
				params.add(new BasicNameValuePair("user__id", String
						.valueOf(userManager.getUserInfo().getRUid()
								)));
				params.add(new BasicNameValuePair("post__cityid", "11"));
				break;
			default:
				return; // ! should not be here !
			}

			// For example, GetMyPost with user id 42 yields
			// "api/v3/rlife/?access_key=…&user__id=42&cityid=11" after the base, with values
			// URL-encoded as UTF-8.
			urlStr = "http://api.metro.example/" + tmpUrl + "?"
					+ URLEncodedUtils.format(params, "UTF-8");
		}

		GetDataThread thread = new GetDataThread(urlStr, isGetMore, category);
		thread.start();
	}

	/**
	 * Performs one blocking GET off the main thread and reports the result only through mHandler,
	 * never touching views.
	 */
	private class GetDataThread extends Thread {

		private Boolean isGetMore;
		private String urlStr;
		private GetDataCategory mCategory;

		public GetDataThread(String urlStr, Boolean isGetMore,
				GetDataCategory category) {
			this.urlStr = urlStr;
			this.isGetMore = isGetMore;
			this.mCategory = category;
		}

		@Override
		public void run() {
			HttpGet httpGet = new HttpGet(urlStr);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// Connection and read timeouts of 3000 ms each, so a stalled request ends in the -2
			// failure path.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 3000);
			try {
				HttpResponse response = client.execute(httpGet);
				Message msg = new Message();
				// Any status other than 200 is treated as a failure without reading the body.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Bundle bundle = new Bundle();
					bundle.putString("data", EntityUtils.toString(
							response.getEntity(), "utf-8"));
					bundle.putBoolean("getmore", isGetMore);
					bundle.putSerializable("category", mCategory);
					msg.setData(bundle);

					msg.what = 1; // HTTP_GET_DATA_SUCCEED
					mHandler.sendMessage(msg);
				} else {
					msg.what = -2; // HTTP_GET_DATA_FAILED;
					mHandler.sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				mHandler.sendEmptyMessage(-2);
			} catch (IOException e) {
				mHandler.sendEmptyMessage(-2);
			}
		}

	}

}
