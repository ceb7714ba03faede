package com.nordenia.wlbmiddleware.xlistview;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.R;

/**
 * The pull header and the load-more footer shared by XListView and XExpandableListView.
 * The header is always list position 0 (0 px high while hidden), so data rows start at
 * position 1. Pull-to-refresh: drag the list down from its top past the header's height and let
 * go. Load-more: tap the footer, or finish a scroll with the footer on screen.
 */
class XListViewSupport implements AbsListView.OnScrollListener, View.OnClickListener {

	/** The header grows slower than the finger moves. */
	private static final float PULL_RATIO = 1.8f;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	private final ListView mListView;

	private final LinearLayout mHeaderView;
	private final int mHeaderContentHeight;
	private final ImageView mHeaderArrow;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private int mHeaderState = -1;

	private final View mFooterContent;
	private final ProgressBar mFooterProgress;
	private final TextView mFooterHint;

	private IXListViewRefreshListener mRefreshListener;
	private IXListViewLoadMore mLoadMoreListener;
	private boolean mRefreshEnabled = false;
	private boolean mRefreshing = false;
	private boolean mLoadEnabled = false;
	private boolean mLoading = false;

	private float mLastY = -1;
	private boolean mPulling = false;

	XListViewSupport(ListView listView) {
		mListView = listView;
		LayoutInflater inflater = LayoutInflater.from(listView.getContext());

		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContentHeight = mHeaderView.findViewById(R.id.xlistview_header_content)
				.getLayoutParams().height;
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		setHeaderState(STATE_NORMAL);
		listView.addHeaderView(mHeaderView, null, false);
		listView.setHeaderDividersEnabled(false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(this);
		mFooterContent.setVisibility(View.GONE);
		listView.addFooterView(footer, null, false);

		listView.setOnScrollListener(this);
	}

	// ---------------------------------------------------------------- pull to refresh

	void setPullRefreshEnable(IXListViewRefreshListener listener) {
		mRefreshListener = listener;
		mRefreshEnabled = true;
	}

	void disablePullRefresh() {
		mRefreshEnabled = false;
		mRefreshing = false;
		setVisibleHeight(0);
		setHeaderState(STATE_NORMAL);
	}

	/** Ends the refresh, folds the header away and shows the time of this refresh. */
	void stopRefresh(String time) {
		mHeaderTime.setText(mHeaderTime.getContext().getString(R.string.xlistview_header_last_time)
				+ time);
		mHeaderTime.setVisibility(View.VISIBLE);
		mRefreshing = false;
		if (!mPulling) {
			setVisibleHeight(0);
			setHeaderState(STATE_NORMAL);
		}
	}

	boolean isPulling() {
		return mPulling;
	}

	/**
	 * Returns true while the gesture drags the header; the list must then not see the event
	 * (the caller cancels the list's own tracking once, so lifting the finger is no tap).
	 */
	boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulling = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mRefreshEnabled && !mRefreshing && mListView.getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				mPulling = true;
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / PULL_RATIO));
				setHeaderState(getVisibleHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
				mListView.setSelection(0);
				return true;
			}
			return mPulling;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			boolean wasPulling = mPulling;
			mPulling = false;
			if (!mRefreshing && getVisibleHeight() > 0) {
				if (mRefreshEnabled && getVisibleHeight() > mHeaderContentHeight
						&& (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					setVisibleHeight(0);
					setHeaderState(STATE_NORMAL);
				}
			}
			return wasPulling;
		default:
			return mPulling;
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		setHeaderState(STATE_REFRESHING);
		setVisibleHeight(mHeaderContentHeight);
		// The listener may call stopRefresh at once; the header is already in place for that.
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	private int getVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
			return;
		}
		mHeaderState = state;
		mHeaderArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_REFRESHING) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	// ---------------------------------------------------------------- load more

	void setPullLoadEnable(IXListViewLoadMore listener) {
		mLoadMoreListener = listener;
		showPullLoad();
	}

	/** Shows the footer ready for the next page (also ends a running load). */
	void showPullLoad() {
		mLoadEnabled = true;
		mLoading = false;
		setFooterLoading(false);
		mFooterContent.setVisibility(View.VISIBLE);
	}

	/** Hides the footer: nothing more to load until it is shown again. */
	void hidePullLoad() {
		mLoadEnabled = false;
		mLoading = false;
		setFooterLoading(false);
		mFooterContent.setVisibility(View.GONE);
	}

	/** A page shorter than pageSize is the last one; a full page leaves load-more on. */
	void hidePullLoad(int loaded, int pageSize) {
		if (loaded < pageSize) {
			hidePullLoad();
		} else {
			showPullLoad();
		}
	}

	void stopLoadMore() {
		mLoading = false;
		setFooterLoading(false);
	}

	private void startLoadMore() {
		if (!mLoadEnabled || mLoading || mLoadMoreListener == null) {
			return;
		}
		mLoading = true;
		setFooterLoading(true);
		mLoadMoreListener.onLoadMore();
	}

	private void setFooterLoading(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHint.setText(loading ? R.string.xlistview_header_hint_loading
				: R.string.xlistview_footer_hint_normal);
	}

	@Override
	public void onClick(View v) {
		startLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A scroll that comes to rest with the footer on screen asks for the next page.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
