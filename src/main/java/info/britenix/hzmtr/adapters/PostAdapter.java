/*
 * Feeds the ListView of forum posts, one row per PostInfo, binding title, shortened content,
 * author, time and comment count. Child views are looked up once on inflation and kept in an
 * ItemViewCache set as the view tag, so recycled rows skip the lookups. Avatars come from a shared
 * AsyncImageTask keyed by row position. The position is also set as the avatar's tag so the load
 * callback can find the matching ImageView through the ListView.
 */
package info.britenix.hzmtr.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.models.PostInfo;
import info.britenix.hzmtr.util.AsyncImageTask;

import java.util.ArrayList;

public class PostAdapter extends BaseAdapter {

	private ArrayList<PostInfo> mPostList;
	private Context mContext;

	private ListView mlistView;
	private AsyncImageTask imageTask;
	
	public PostAdapter(ArrayList<PostInfo> list, Context context,
			ListView listView) {
		mPostList = list;
		mContext = context;
		mlistView = listView;
		imageTask = new AsyncImageTask();
	}
	
	/**
	 * Replaces the reference only; the list picks up the new size and rows the next time the
	 * ListView queries the adapter.
	 */
	public void setPostList(ArrayList<PostInfo> PostList) {
		mPostList = PostList;

	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows, so getView is never asked for a
		// row.
		return (mPostList != null && mPostList.size() > 0) ? mPostList.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		// No bounds check; callers must pass a position below getCount.
		return mPostList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.post_item, null);
			ItemViewCache viewCache = new ItemViewCache();
			
			viewCache.mTitleView = (TextView) convertView
					.findViewById(R.id.post_title);
			viewCache.mContentView = (TextView) convertView
					.findViewById(R.id.post_Content);
			viewCache.mUserIconView = (ImageView) convertView
					.findViewById(R.id.user_icon);
			viewCache.mNicnameView = (TextView) convertView
					.findViewById(R.id.nicname);
			viewCache.mPostTimeView = (TextView) convertView
					.findViewById(R.id.post_time);
			viewCache.mCommentCountView =	(TextView) convertView
					.findViewById(R.id.comment_nums);
			convertView.setTag(viewCache);
		}

		ItemViewCache cache = (ItemViewCache) convertView.getTag();
		PostInfo postInfo = mPostList.get(position);
		cache.mTitleView.setText(postInfo.getTitle());
		String tmpStr;
		// Content longer than 120 characters is cut to its first 120 plus "...": a 150-character
		// body shows 120 characters and the ellipsis, while a 120-character one is shown
		// unchanged.
		if (postInfo.getContent().length() > 120) {
			tmpStr = postInfo.getContent().substring(0, 120) + "...";
		} else {
			tmpStr = postInfo.getContent();
		}

		cache.mContentView.setText(tmpStr);
		cache.mNicnameView.setText(postInfo.getUserInfo().getUserName());
		cache.mPostTimeView.setText(postInfo.getPostTime());
		cache.mCommentCountView.setText(String.valueOf(postInfo.getComments()));

		// The tag is set before loading so the callback can find this view; a recycled view gets
		// its new position and stops matching the old one.
		cache.mUserIconView.setTag(position);

		// Users whose RUid is 1 get the fixed forum_visitors_icon, without a download.
		if(postInfo.getUserInfo().getRUid() == 1){
			
			cache.mUserIconView.setImageResource(R.drawable.forum_visitors_icon);
			
		}else{
			
			Drawable drawable = imageTask.loadImage(position, postInfo.getUserInfo().getUserIconUrlStr(),
	                new AsyncImageTask.ImageCallback() {
	                    @Override
	                    public void imageLoaded(Drawable imageDrawable, int tag) {
	                        if (imageDrawable != null) {
	                            ImageView iconView = (ImageView) mlistView
	                                    .findViewWithTag(tag);

	                            // Null when no visible row has this tag, that is, when the row
	                            // scrolled away or was reused.
	                            if (iconView != null) {
	                                iconView.setImageDrawable(imageDrawable);
	                            }
	                        }
	                    }
	                });

	        // A drawable that is ready now is shown at once; null shows not_upload_icon until the
	        // callback replaces it.
	        if (drawable != null) {
	            cache.mUserIconView.setImageDrawable(drawable);
	        } else {
	            cache.mUserIconView.setImageResource(R.drawable.not_upload_icon);
	        }
			
		}

		return convertView;
	}

	private static class ItemViewCache {
		public TextView mTitleView;
		public TextView mContentView;
		public ImageView mUserIconView;
		public TextView mNicnameView;
		public TextView mPostTimeView;
		public TextView mCommentCountView;
	}

}
