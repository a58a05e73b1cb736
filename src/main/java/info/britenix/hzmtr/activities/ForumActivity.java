/*
 * Shows the forum's posts in a pull-to-refresh list, fetching each page on a background thread and
 * handing the body back to the UI thread through mHandler. onRefresh fetches the first page and
 * replaces the list; onLoadMore follows the next-page path that the last parse left in
 * morePostsUrlStr, and appends. Constants.pasePostsData fills mPostArray in place and rewrites
 * morePostsUrlStr, and the adapter holds that same list, so notifyDataSetChanged is all the view
 * needs.
 */
package info.britenix.hzmtr.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.adapters.PostAdapter;
import info.britenix.hzmtr.models.PostInfo;
import info.britenix.hzmtr.util.Constants;
import info.britenix.hzmtr.util.SinaWeiboManager;
import info.britenix.hzmtr.util.UserInfoManager;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import xlistView.XListView;

/**
 * The forum's post list: the city's posts, newest first, with refresh and load more. A row opens
 * its post, the add button a new post, and the user's icon my home or the login screen.
 */
public class ForumActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * Shared with PostAdapter; it is changed only inside handleMessage, on the UI thread.
	 */
	private ArrayList<PostInfo> mPostArray = new ArrayList<PostInfo>();
	/**
	 * Path of the next page from the last parsed response, or empty when there is none, which
	 * onLoadMore checks.
	 */
	private StringBuffer morePostsUrlStr = new StringBuffer();
	private PostAdapter mPostAdapter;
	private XListView mListView;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forum);

		mListView = (XListView) findViewById(R.id.xListView);
		mPostAdapter = new PostAdapter(mPostArray, this, mListView);
		mListView.setAdapter(mPostAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row i of the posts comes as position i+1, after XListView's header.
				Intent intent = new Intent(ForumActivity.this, DetailPostActivity.class);
				intent.putExtra("post_id", mPostArray.get(position - 1).getPostID());
				startActivity(intent);
			}
		});
		findViewById(R.id.add_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ForumActivity.this, AddPostActivity.class));
			}
		});
		findViewById(R.id.user_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ForumActivity.this,
						UserInfoManager.getSingleton().getUserInfo().isLogin() ? MyHomeActivity.class
								: UserLoginActivity.class));
			}
		});

		// Built in onCreate, so it handles messages on the main thread; it must exist before
		// onRefresh below starts a worker that posts to it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 1 means an HTTP 200 with its body in obj, and arg1 1 marks a load more,
				// which appends instead of replacing. Any other what skips parsing but still stops
				// both spinners, so a failure doesn't leave the list loading.
				if (msg.what == 1) {
					Constants.pasePostsData(Constants.PostsCategory.ForumPosts, msg.arg1 == 1,
							(String) msg.obj, mPostArray, morePostsUrlStr);
					mPostAdapter.notifyDataSetChanged();
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		};
		onRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a login done on another screen shows here once the user comes
		// back.
		showUserIcon();
		SinaWeiboManager.getSingleton(this).setContext(this);
	}

	public void showUserIcon() {
		Bitmap icon = UserInfoManager.getSingleton().getUserInfo().getUserIcon();
		ImageView userIcon = (ImageView) findViewById(R.id.user_icon_img);
		if (icon != null && UserInfoManager.getSingleton().getUserInfo().isLogin()) {
			userIcon.setImageBitmap(icon);
		} else {
			userIcon.setImageResource(R.drawable.no_login_small_icon);
		}
	}

	@Override
	public void onRefresh() {
		getData("api/v3/rlife/?access_key=YOUR_ACCESS_KEY&cityid=11", false);
	}

	@Override
	public void onLoadMore() {
		// Empty after a last page; no request is made, so the spinner is stopped at once.
		if (morePostsUrlStr.length() > 0) {
			getData(morePostsUrlStr.toString(), true);
		} else {
			mListView.stopLoadMore();
		}
	}

	private void getData(final String path, final boolean isGetMore) {
		new Thread() {
			@Override
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				// 3000 ms to connect and 3000 ms per read; a timeout ends as an IOException and so
				// as the failure message.
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 3000);
				// Starts as a failure (what -2) carrying the load-more flag in arg1; only an HTTP
				// 200 changes what to 1.
				Message msg = mHandler.obtainMessage(-2, isGetMore ? 1 : 0, 0);
				try {
					// Paths are relative with no leading slash, which is why parsePage strips one
					// from the next link.
					HttpResponse response = client.execute(new HttpGet("http://api.metro.example/" + path));
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						msg.what = 1;
						msg.obj = EntityUtils.toString(response.getEntity(), "utf-8");
					}
				} catch (IOException e) {
				}
				// Sent after both success and IOException, so handleMessage always stops the
				// refresh and load-more spinners.
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
