// Replacement for the XListView library (a pull-to-refresh list): one header row at position 0
// that refreshes when the list is pulled down, and a footer row that loads more when pull-load is
// enabled.
package xlistView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
	private static final int PULL_DISTANCE = 60;

	private final TextView mHeaderView;
	private final TextView mFooterView;
	private IXListViewListener mListener;
	private boolean mPullLoading;
	private boolean mRefreshing;
	private float mDownY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new TextView(context);
		addHeaderView(mHeaderView, null, false);
		mFooterView = new TextView(context);
		mFooterView.setPadding(0, 20, 0, 20);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null && !mPullLoading) {
					mPullLoading = true;
					mFooterView.setText("…");
					mListener.onLoadMore();
				}
			}
		});
		addFooterView(mFooterView, null, false);
		setPullLoadEnable(false);
	}

	public void setPullLoadEnable(boolean enable) {
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
		mFooterView.setText(enable ? "+" : "");
		mFooterView.setClickable(enable);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void stopRefresh() {
		mRefreshing = false;
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText("+");
	}

	public void setRefreshTime(String time) {
		mHeaderView.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (mDownY >= 0 && getFirstVisiblePosition() == 0
					&& ev.getRawY() - mDownY > PULL_DISTANCE && mListener != null && !mRefreshing) {
				mRefreshing = true;
				mListener.onRefresh();
			}
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
