/*
 * Feeds a ListView that shows one post followed by its comments. When a PostInfo is set, it takes
 * row 0 with its own layout and every comment moves down one row, so getCount, getItem,
 * getItemViewType and getView all apply the same offset. A view is inflated once per view type,
 * and its child views are kept in a holder stored as the view's tag, so rebinding reads from the
 * holder. Taps on the like, step, collect and share areas are passed to the hosting
 * DetailPostActivity. Avatars are fetched through a shared AsyncImageTask, whose callback finds
 * the target ImageView by its row-position tag.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.britenix.hzmtr.R;
import info.britenix.hzmtr.activities.DetailPostActivity;
import info.britenix.hzmtr.models.CommentInfo;
import info.britenix.hzmtr.models.PostInfo;
import info.britenix.hzmtr.models.UserInfo;
import info.britenix.hzmtr.util.AsyncImageTask;
import info.britenix.hzmtr.util.Constants;

import java.util.ArrayList;

public class DetailPostAdapter extends BaseAdapter {
	/**
	 * Two row layouts are reported to the ListView so it recycles header and comment views
	 * separately; both TYPE_ values must stay below this count.
	 */
	final int VIEW_TYPE = 2;
	final int TYPE_DETAIL_ITEM = 0;
	final int TYPE_COMMENT_ITEM = 1;
	/**
	 * When null, the list has no header row and comments start at position 0.
	 */
	private PostInfo mPostInfo;
	private ArrayList<CommentInfo> mCommentList;
	private Context mContext;

	/**
	 * Searched by tag in the image callback to find the avatar that still shows a given position.
	 */
	private ListView mlistView;
	/**
	 * One loader for the adapter's lifetime, shared by every row.
	 */
	private AsyncImageTask imageTask;
	
	public DetailPostAdapter(ArrayList<CommentInfo> list, Context context,
			ListView listView,PostInfo postInfo) {
		mCommentList = list;
		mContext = context;
		mlistView = listView;
		imageTask = new AsyncImageTask();
		mPostInfo	=	postInfo;
	}
	
	/**
	 * Only replaces the reference; getCount and the header row pick it up the next time the
	 * ListView queries the adapter, and the click handlers already built read this field at tap
	 * time.
	 */
	public void setPostInfo(PostInfo postInfo){
		mPostInfo	=	postInfo;
	}

	@Override
	public int getCount() {
		// The header adds one row: a post with 3 comments gives 4 rows, and no post gives 3.
		return (mPostInfo != null) ? mCommentList.size() + 1 : mCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		// With a post, position 0 is the post and position n maps to comment n-1; without one,
		// positions map straight onto comments.
		return (mPostInfo != null && position == 0) ? mPostInfo
				: mCommentList.get(mPostInfo != null ? position - 1 : position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getItemViewType(int position) {
		// Must agree with getItem: only row 0, and only when a post exists, uses the detail
		// layout.
		return (mPostInfo != null && position == 0) ? TYPE_DETAIL_ITEM: TYPE_COMMENT_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CommentInfo commentInfo;
		// Because two view types are declared, the ListView passes back only a convertView of the
		// same type, so the holder cast below matches the layout.
		final int type = getItemViewType(position);
		
		// Inflation, lookups and listener wiring run only for a fresh view; a recycled view keeps
		// its holder and listeners.
		if (convertView == null) {
			switch (type) {
			case TYPE_DETAIL_ITEM:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.detail_post_item, null);
				
				PostItemCache postViewCache = new PostItemCache();
				
				postViewCache.mTitleView = (TextView) convertView
						.findViewById(R.id.post_title);
				postViewCache.mContentView = (TextView) convertView
						.findViewById(R.id.post_Content);
				postViewCache.mUserIconView = (ImageView) convertView
						.findViewById(R.id.user_icon);
				postViewCache.mNicnameView = (TextView) convertView
						.findViewById(R.id.user_name);
				postViewCache.mPostTimeView = (TextView) convertView
						.findViewById(R.id.post_time);
				postViewCache.mCommentCountView =	(TextView) convertView
						.findViewById(R.id.comment_count_view);
				postViewCache.mLikedView	=	(ImageView) convertView.findViewById(R.id.liked_view);
				postViewCache.mLikedCountView = (TextView) convertView.findViewById(R.id.liked_count_view);
				
				RelativeLayout likedLayout = (RelativeLayout) convertView.findViewById(R.id.liked_layout);					
				// Listeners are attached once per inflated header and capture no row data, so they
				// stay correct after the view is rebound.
				likedLayout.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Requires the adapter's Context to be a DetailPostActivity; any other
						// context throws ClassCastException on tap.
						DetailPostActivity detailActivity	=	(DetailPostActivity) mContext;
						detailActivity.postUserEvent(Constants.PostUserEvent.PostLiked);
					}
				});
				
				postViewCache.mStepedView	=	(ImageView) convertView.findViewById(R.id.steped_view);
				postViewCache.mStepedCountView	=	(TextView) convertView.findViewById(R.id.steped_count_view);
				RelativeLayout stepedLayout	=	(RelativeLayout) convertView.findViewById(R.id.steped_layout);
				stepedLayout.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						DetailPostActivity detailActivity	=	(DetailPostActivity) mContext;
						detailActivity.postUserEvent(Constants.PostUserEvent.PostSteped);
					}
				});
				
				postViewCache.mCollectView	=	(ImageView) convertView.findViewById(R.id.collect_view);
				RelativeLayout collectLayout = (RelativeLayout) convertView.findViewById(R.id.collect_layout);					
				collectLayout.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						DetailPostActivity detailActivity	=	(DetailPostActivity) mContext;
						// Picks the event from the post's collected flag at tap time, so the same
						// area toggles: a collected post sends the cancel event.
						if(mPostInfo.isCollected()){
							detailActivity.postUserEvent(Constants.PostUserEvent.postCancelCollected);
						}else{
							detailActivity.postUserEvent(Constants.PostUserEvent.PostCollected);
						}
						
					}
				});
				
				RelativeLayout shareLayout	=	(RelativeLayout) convertView.findViewById(R.id.share_layout);
				postViewCache.mShareView	=	(ImageView) convertView.findViewById(R.id.share_view);
				shareLayout.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						DetailPostActivity detailActivity	=	(DetailPostActivity) mContext;
						// Shares only the post body text.
						detailActivity.shareContentTo(mPostInfo.getContent());
					}
				});

				// The holder is kept on the view so later calls skip findViewById.
				convertView.setTag(postViewCache);
				
				break;

			case TYPE_COMMENT_ITEM:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.comment_item, null);
				CommentItemCache commentViewCache = new CommentItemCache();
				
				commentViewCache.mContentView = (TextView) convertView
						.findViewById(R.id.post_Content);
				commentViewCache.mUserIconView = (ImageView) convertView
						.findViewById(R.id.user_icon);
				commentViewCache.mNicnameView = (TextView) convertView
						.findViewById(R.id.nicname);
				commentViewCache.mPostTimeView = (TextView) convertView
						.findViewById(R.id.post_time);
				commentViewCache.mFloorCountView = (TextView) convertView
						.findViewById(R.id.floor_count);
				convertView.setTag(commentViewCache);
				break;
			}
		}
		// Binding runs for fresh and recycled views alike, so every shown field must be set again
		// here.
		switch (type) {
		case TYPE_DETAIL_ITEM:	
			
			PostItemCache postCache = (PostItemCache) convertView.getTag();
			postCache.mTitleView.setText(mPostInfo.getTitle());
			postCache.mContentView.setText(mPostInfo.getContent());
			postCache.mNicnameView.setText(mPostInfo.getUserInfo().getUserName());
			postCache.mPostTimeView.setText(mPostInfo.getPostTime());
			postCache.mCommentCountView.setText(String.valueOf(mPostInfo.getComments()));
			// The position tag lets the async avatar callback find this ImageView in the ListView;
			// a recycled view gets its new position, so a late image for the old row no longer
			// matches it.
			postCache.mUserIconView.setTag(position);
			postCache.mLikedCountView.setText(String.valueOf(mPostInfo.getLikedCount()));
			postCache.mStepedCountView.setText(String.valueOf(mPostInfo.getUnLikedCount()));
			
			setUserIcon(mPostInfo.getUserInfo(), postCache.mUserIconView, position);
			
			// Each flag picks one of two drawables, so a recycled header never keeps the previous
			// post's icon.
			if(mPostInfo.isUserLiked()){
				postCache.mLikedView.setImageResource(R.drawable.forum_support_icon);
			}else{
				postCache.mLikedView.setImageResource(R.drawable.forum_un_support_icon);
			}
			
			if(mPostInfo.isUserSteped()){
				postCache.mStepedView.setImageResource(R.drawable.forum_step_icon);
			}else{
				postCache.mStepedView.setImageResource(R.drawable.forum_un_step_icon);
			}
			
			if(mPostInfo.isCollected()){
				postCache.mCollectView.setImageResource(R.drawable.forum_collected_icon);
			}else{
				postCache.mCollectView.setImageResource(R.drawable.forum_un_collect_icon);
			}
			
			break;
		case TYPE_COMMENT_ITEM:
			if(mPostInfo != null){
				// Subtracts the header row: with a post, position 1 is comment 0.
				commentInfo = mCommentList.get(position - 1);
			}else{
				commentInfo = mCommentList.get(position);
			}
			
			CommentItemCache commentCache = (CommentItemCache) convertView.getTag();
			commentCache.mContentView.setText(commentInfo.getCommentContent());
			commentCache.mNicnameView.setText(commentInfo.getUserInfo().getUserName());
			commentCache.mUserIconView.setTag(position);
			commentCache.mPostTimeView.setText(commentInfo.getPostTime());
			// The floor number is the list position, so with a header the first comment shows 1,
			// and without one it shows 0.
			commentCache.mFloorCountView.setText(String.valueOf(position));
			
			setUserIcon(commentInfo.getUserInfo(), commentCache.mUserIconView, position);						
			
			break;
		}
		return convertView;
	}
	
	/**
	 * Sets the avatar for one row; tag is the row position, used both as the loader key and to
	 * find the view when the image arrives.
	 */
	private void setUserIcon(UserInfo userInfo,ImageView userIcon,int tag){
		// Users whose RUid is 1 get the fixed forum_visitors_icon, and no download starts.
		if(userInfo.getRUid() == 1){
			
			userIcon.setImageResource(R.drawable.forum_visitors_icon);
			
		}else{
			
			Drawable drawable = imageTask.loadImage(tag, userInfo.getUserIconUrlStr(),
	                new AsyncImageTask.ImageCallback() {
	                    @Override
	                    public void imageLoaded(Drawable imageDrawable, int tag) {
	                        // A null image is ignored, so the placeholder stays.
	                        if (imageDrawable != null) {
	                            ImageView iconView = (ImageView) mlistView
	                                    .findViewWithTag(tag);

	                            // Null when no on-screen row carries this tag, for example after
	                            // the row scrolled off and was reused for another position.
	                            if (iconView != null) {
	                                iconView.setImageDrawable(imageDrawable);
	                            }
	                        }
	                    }
	                });

	        // A non-null return is shown right away; otherwise not_upload_icon stands in until the
	        // callback sets the image.
	        if (drawable != null) {
	        	userIcon.setImageDrawable(drawable);
	        } else {
	        	userIcon.setImageResource(R.drawable.not_upload_icon);
	        }
			
		}
	}

	/**
	 * Child views of the header layout, looked up once per inflation and kept in the view tag.
	 */
	private static class PostItemCache {
		public TextView mTitleView;
		public TextView mContentView;
		public ImageView mUserIconView;
		public TextView mNicnameView;
		public TextView mPostTimeView;
		public TextView mCommentCountView;
		public ImageView mLikedView;
		public TextView mLikedCountView;
		public ImageView mStepedView;
		public TextView mStepedCountView;
		public ImageView mCollectView;
		public ImageView mShareView;
	}

	/**
	 * Child views of a comment row, kept in the view tag in the same way as PostItemCache.
	 */
	private static class CommentItemCache {
		public TextView mContentView;
		public ImageView mUserIconView;
		public TextView mNicnameView;
		public TextView mPostTimeView;
		public TextView mFloorCountView;
	}

}
