/*
 * Shows one post with its comments and lets the user comment on it or reply to a comment; when
 * logged in, the user can also like it, step on it, collect it or uncollect it. onCreate wires the
 * views and starts two background GETs, one for the post and one for the first page of comments.
 * Every worker thread reports back only by sending a numbered message to mHandler, which runs on
 * the UI thread. The handler parses the replies into mPostInfo and mCommentArrayList, which the
 * adapter reads, and it also shows toasts, hides the keyboard and ends the list's refresh state.
 * isCommentPost and repliedComment carry a reply target from a list tap to the next comment POST,
 * and isHandelCollect blocks a second collect request while one is running.
 */
package info.britenix.hzmtr.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.adapters.DetailPostAdapter;
import info.britenix.hzmtr.models.CommentInfo;
import info.britenix.hzmtr.models.PostInfo;
import info.britenix.hzmtr.util.Constants;
import info.britenix.hzmtr.util.Constants.CommentsCategory;
import info.britenix.hzmtr.util.Constants.PostUserEvent;
import info.britenix.hzmtr.util.UserInfoManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import xlistView.XListView;
import xlistView.XListView.IXListViewListener;

/**
 * As the list's listener, pull-to-refresh reloads the first page of comments and pulling past the
 * bottom asks for the next page.
 */
public class DetailPostActivity extends Activity implements IXListViewListener {
	private int mPostID;
	private PostInfo mPostInfo;
	private UserInfoManager userManager;
	private ArrayList<CommentInfo> mCommentArrayList;
	private XListView mListView;
	/**
	 * Holds the path of the next comments page, relative to the host. It is filled in by
	 * Constants.paseCommentsData, and an empty buffer means there is no further page.
	 */
	private StringBuffer moreCommentsUrlStr;
	private DetailPostAdapter mDetailAdapter;
	private Handler mHandler;
	private EditText mEditText;
	/**
	 * True means the next send is a plain comment on the post; false means it is a reply to
	 * repliedComment.
	 */
	private Boolean isCommentPost;
	/**
	 * Set while a collect or uncollect request is running, so postUserEvent ignores another one
	 * until the thread's finally block clears it.
	 */
	private Boolean isHandelCollect;
	private CommentInfo repliedComment;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail_post);
		
		Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		isHandelCollect = false;
		// The launching intent must carry an int extra "post_id"; getInt gives 0 when that key is
		// absent.
		mPostID = this.getIntent().getExtras().getInt("post_id");
		userManager = UserInfoManager.getSingleton();
		mCommentArrayList = new ArrayList<CommentInfo>();
		mListView = (XListView)findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		
		mDetailAdapter = new DetailPostAdapter(mCommentArrayList, this, mListView, mPostInfo);
		mPostInfo = new PostInfo();
		mListView.setAdapter(mDetailAdapter);
		mListView.setXListViewListener(this);
		moreCommentsUrlStr = new StringBuffer();
		mEditText = (EditText)findViewById(R.id.edtComment);
		isCommentPost = true;
		// Built on the UI thread, so every message the worker threads send is handled here on that
		// thread. Codes: 1 post data, 2 comments page, 3 comment created, 4 liked, 5 stepped, 6
		// collected, 7 uncollected, -1 comment send failed, -2 a GET failed.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String tmpStr = msg.getData().getString("postsData");
					try {
						JSONObject jsonObj = new JSONObject(tmpStr);
						// Replaces mPostInfo with a new object, so the adapter has to be handed
						// the new reference on the next line.
						mPostInfo = Constants.pasePostInfo(jsonObj);
						mDetailAdapter.setPostInfo(mPostInfo);
						mDetailAdapter.notifyDataSetChanged();
						onLoad();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == 2) {
					Bundle bundle = msg.getData();
					String tmpStr = bundle.getString("commentsData");
					Boolean isGetMore = bundle.getBoolean("getmore");
					// The parser writes the comments into mCommentArrayList and the next-page path
					// into moreCommentsUrlStr; isGetMore tells it whether this reply is a further
					// page.
					Constants.paseCommentsData(CommentsCategory.CommentPost, isGetMore, tmpStr, mCommentArrayList, moreCommentsUrlStr);
					mDetailAdapter.notifyDataSetChanged();
					onLoad();
				}else if (msg.what == 3){
					Toast.makeText(DetailPostActivity.this, R.string.post_success, Toast.LENGTH_LONG).show();
					// After any send, success or failure, the mode goes back to a plain comment,
					// so a reply target is used at most once.
					if (isCommentPost == false) 
							isCommentPost = true;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Toggling with HIDE_NOT_ALWAYS closes the keyboard that was opened for
					// typing.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					mEditText.setText("");
				} else if (msg.what == 4) {
					// Counts are updated locally instead of fetching the post again, so 12 likes
					// shows as 13.
					mPostInfo.setUserLiked(true);
					mPostInfo.setLikedCount(mPostInfo.getLikedCount() + 1);
					mDetailAdapter.notifyDataSetChanged();
				} else if (msg.what == 5) {
					mPostInfo.setUserSteped(true);
					mPostInfo.setUnLikedCount(mPostInfo.getUnLikedCount() + 1);
					mDetailAdapter.notifyDataSetChanged();
				} else if (msg.what == 6) {
					mPostInfo.setCollected(true);
					mDetailAdapter.notifyDataSetChanged();
				} else if (msg.what == 7) {
					mPostInfo.setCollected(false);
					mDetailAdapter.notifyDataSetChanged();
				} else if (msg.what == -1) {
					// Only comment POST failures arrive here, and the text is left in the box so
					// the user can send it again.
					Toast.makeText(DetailPostActivity.this, R.string.post_failed, Toast.LENGTH_LONG).show();
					if (isCommentPost == false) 
						isCommentPost = true;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else if (msg.what == -2) {
					// A failed or non-200 GET still has to stop the refresh and load-more
					// indicators.
					onLoad();
				}
			}
		};
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With a post loaded, position 1 is the post row and taps on it are ignored.
				// Comment rows start at 2, so position 3 maps to list index 1. When there is no
				// post, position 1 maps to index 0.
				if (position == 1 && mPostInfo != null) {
					return;
				}
				
				CommentInfo commentInfo;
				if (mPostInfo != null && position > 0){
					commentInfo = mCommentArrayList.get(position - 2);
				} else {
					commentInfo = mCommentArrayList.get(position - 1);
				}
				// No replying to one's own comment
				if (commentInfo.getUserInfo().getRUid() == userManager.getUserInfo().getRUid())
					    return;
				String content;
				// Cuts the preview for the reply prefix: a 25-character comment becomes its first
				// 10 characters followed by "...".
				if (commentInfo.getCommentContent().length() > 10)
					content = commentInfo.getCommentContent().substring(0, 10) + "...";
				else
					content = commentInfo.getCommentContent();
				
				repliedComment = commentInfo;
				mEditText.setText("回复:"+commentInfo.getUserInfo().getUserName() + "   '" + content + "'   ");
				mEditText.requestFocus();
				// Puts the cursor after the prefix so the user types the reply after it.
				mEditText.setSelection(mEditText.getText().toString().length());
				InputMethodManager  manager = (InputMethodManager)mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// Marks the next send as a reply to repliedComment; PostCommentsThread reads this
				// flag.
				isCommentPost = false;
			}
		});
		
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the keyboard as soon as the user starts dragging the list.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		ImageButton commentBtn = (ImageButton)findViewById(R.id.post_comment_btn);
		commentBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tmpStr = mEditText.getText().toString();
				// Accepts 1 to 200 characters inclusive, so an empty box or 201 characters only
				// shows the toast. The worker thread reads the text from mEditText again when it
				// builds the request.
				if (tmpStr.length() > 0 && tmpStr.length() <= 200) {
					PostCommentsThread postCommentThread = new PostCommentsThread();
					postCommentThread.start();
				} else
				{
					Toast.makeText(DetailPostActivity.this, R.string.comment_enter_1to200_characters, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// Both requests run at the same time, and their replies can reach the handler in either
		// order.
		getPostInfo();
		getComments(false);
	}
	
	private void getPostInfo() {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		String rUid;
		// A user who is not logged in is queried as id "1".
		if (userManager.getUserInfo().isLogin()) {
			rUid = String.valueOf(userManager.getUserInfo().getRUid());
		} else {
			rUid = "1";
		}
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("access_key", "YOUR_ACCESS_KEY"));
		params.add(new BasicNameValuePair("qryuser", rUid));
		String urlStr = "http://api.service.example/api/v3/rlife/" + mPostID + "/?"
				+ URLEncodedUtils.format(params, "UTF-8");
		GetPostThread thread = new GetPostThread(urlStr);
		thread.start();
	}

	private void getComments(Boolean isGetMore) {
		String urlStr;
		if (isGetMore) {
			// An empty next-page path means the last page was already loaded, so the spinner is
			// stopped and nothing is fetched.
			if (moreCommentsUrlStr.toString().length() <= 0) {
				onLoad();
				return;
			}
			// The stored path is relative, so the host is put in front of it.
			urlStr = "http://api.service.example/" + moreCommentsUrlStr.toString();
		}
		else {
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("access_key", "YOUR_ACCESS_KEY"));
			params.add(new BasicNameValuePair("post__id", String.valueOf(mPostID)));
			urlStr = "http://api.service.example/api/v3/comment/?" + URLEncodedUtils.format(params, "UTF-8");
		}
		
		GetCommentsThread postsThread = new GetCommentsThread(urlStr, isGetMore);
		postsThread.start();
	}
	
	public void postUserEvent(Constants.PostUserEvent event) {
		if (userManager.getUserInfo().isLogin()) {
			// Only collect and uncollect are limited to one request at a time; likes and steps can
			// be sent again.
			if (event == PostUserEvent.PostCollected || event == PostUserEvent.postCancelCollected) {
				if (isHandelCollect)
					return;
				isHandelCollect = true;
			}
			PostUserEventThread thread = new PostUserEventThread(event);
			thread.start();
		} else {
			// Users who are not logged in get a toast, and no request is made.
			Toast.makeText(this, R.string.try_again_by_login, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens ShareToAllActivity with the text in the "content" extra.
	 */
	public void shareContentTo(String content) {
		Intent intent = new Intent(this, ShareToAllActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("content", content);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Every path that ends a load calls this to close both list indicators and set the
	 * refresh-time label.
	 */
	private void onLoad() {
		mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		getComments(false);
	}
	
	@Override
	public void onLoadMore() {
		getComments(true);
	}
	
	private class GetCommentsThread extends Thread {
		private String urlStr;
		private Boolean isGetMore;

		public GetCommentsThread(String urlStr, Boolean isGetMore) {
			this.urlStr = urlStr;
			this.isGetMore = isGetMore;
		}

		@Override
		public void run() {
			HttpGet httpGet = new HttpGet(urlStr);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			HttpParams httpParams = httpClient.getParams();
			// Sets 3000 ms connect and read timeouts; a timeout surfaces as an IOException and is
			// reported as -2.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 3000);
			
			HttpResponse httpResponse;
			try {
				httpResponse = httpClient.execute(httpGet);
				Message msg = new Message();
				// Any status other than 200 is treated as a failure, with no body passed on.
				if (httpResponse.getStatusLine().getStatusCode() == 200) 
				{
					Bundle bundle = new Bundle();
					bundle.putString("commentsData", EntityUtils.toString(httpResponse.getEntity(),"utf-8"));
					bundle.putBoolean("getmore", isGetMore);
					msg.setData(bundle);
					msg.what = 2;
					mHandler.sendMessage(msg);
				} else {
					msg.what = -2;
					mHandler.sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				mHandler.sendEmptyMessage(-2);
			} catch (IOException e) {
				mHandler.sendEmptyMessage(-2);
			}
		}
	}
	
	private class GetPostThread extends Thread {
		private String urlStr;
		public GetPostThread(String urlStr) {
			this.urlStr = urlStr;
		}
		
		@Override
		public void run() {
			HttpGet httpGet = new HttpGet(urlStr);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 3000);
			
			HttpResponse httpResponse;
			
			try {
				httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) 
				{
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("postsData", EntityUtils.toString(httpResponse.getEntity(),"utf-8"));
					msg.setData(bundle);
					msg.what = 1;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(-2);
				}
			} catch (ClientProtocolException e) {
				mHandler.sendEmptyMessage(-2);
			} catch (IOException e) {
				mHandler.sendEmptyMessage(-2);
			}
		}
	}
	
	private class PostCommentsThread extends Thread {
		@Override
		public void run() {
			String userID;
			if (userManager.getUserInfo().isLogin()) {
				userID = String.valueOf(userManager.getUserInfo().getRUid());
			} else {
				userID = "1";
			}
			String replyStr;
			// When replyStr is null, org.json's put removes the "replyfor" key, so a plain comment
			// is sent without it.
			if (isCommentPost)
				replyStr = null;
			else
				replyStr = "/api/v3/comment/"+repliedComment.getCommentID()+"/"; 	
			JSONObject param = new JSONObject();
			try {
				param.put("comment", mEditText.getText().toString());
				// The post, user and reply target are sent as API resource paths built from their
				// ids.
				param.put("post", "/api/v3/rlife/"+mPostInfo.getPostID()+"/");
				param.put("user", "/api/v3/user/name/"+userID+"/");
				param.put("replyfor", replyStr);
				param.put("access_key", "YOUR_ACCESS_KEY");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String baseUrl = "http://api.service.example/api/v3/comment/"; 
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost;
			try {
				httpPost = new HttpPost(baseUrl);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");
				StringEntity se = new StringEntity(param.toString(), "UTF-8");
				httpPost.setEntity(se);
				
				HttpResponse response = httpClient.execute(httpPost);
				Log.i("resCode = ", "resCode = " + response.getStatusLine().getStatusCode());
				// Only 201 Created counts as success; any other status becomes -1.
				if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_CREATED) {
					mHandler.sendEmptyMessage(3);
				} else {
					mHandler.sendEmptyMessage(-1);
				}
			} catch (ClientProtocolException e) {
				mHandler.sendEmptyMessage(-1);
			} catch (IOException e) {
				mHandler.sendEmptyMessage(-1);
			}
			super.run();
		}
	}
	
	private class PostUserEventThread extends Thread {
		private  PostUserEvent mUserEvent;
		public PostUserEventThread(PostUserEvent userEvent) {
			mUserEvent = userEvent;
		}
		@Override
		public void run() {
			
			JSONObject param = new JSONObject();
			try {
				// No login check is made here, because postUserEvent only starts this thread for a
				// logged-in user.
				param.put("user_id", userManager.getUserInfo().getRUid());
				param.put("post_id", mPostInfo.getPostID());
				param.put("access_key", "YOUR_ACCESS_KEY");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String baseUrl = "http://api.service.example/"; 
			// Picks the endpoint from the event; any other event posts to the bare base URL.
			switch (mUserEvent) {
			case PostLiked:
				baseUrl += "api/v3/post/good/";
				break;
			case PostSteped:
				baseUrl += "api/v3/post/bad/";
				break;
			case PostCollected:
				   isHandelCollect = true;
				   baseUrl += "api/v3/collect/";
				break;
			case postCancelCollected:
				isHandelCollect = true;
				baseUrl += "api/v3/delcollect/";
				break;
			default:
				break;
			}
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost;
			try {
				httpPost = new HttpPost(baseUrl);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");
				StringEntity se = new StringEntity(param.toString(), "UTF-8");
				httpPost.setEntity(se);
				
				HttpResponse response = httpClient.execute(httpPost);
				Log.i("resCode = ", "resCode = " + response.getStatusLine().getStatusCode());
				// Only a 201 reply updates the post on screen. Other statuses, and network errors
				// caught below, leave it unchanged and show no message.
				if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_CREATED) {
					switch (mUserEvent) {
					case PostLiked:
					{
						mHandler.sendEmptyMessage(4);
					}
						break;
					case PostSteped:
					{
						mHandler.sendEmptyMessage(5);
					}
						break;
					case PostCollected:
					{
						mHandler.sendEmptyMessage(6);
					}
						break;
					case postCancelCollected:
					{
						mHandler.sendEmptyMessage(7);
					}
						break;
					default:
						break;
					}
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				// Clears the collect guard whether the POST succeeded or failed, so the next
				// collect tap can go through.
				if (isHandelCollect && (mUserEvent == PostUserEvent.PostCollected || mUserEvent == PostUserEvent.postCancelCollected)) {
					isHandelCollect = false;
				}
			}
			super.run();
		}
	}
}
