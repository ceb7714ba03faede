package com.nordenia.wlbmiddleware.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. The header is always
 * position 0, so the data row of position p is item p-1.
 */
public class XListView extends ListView {

	/** Rows per page that hidePullLoad(int) compares against (the pagesize the screens send). */
	private static final int PAGE_SIZE = 20;

	private XListViewSupport mSupport;

	public XListView(Context context) {
		super(context);
		mSupport = new XListViewSupport(this);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSupport = new XListViewSupport(this);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSupport = new XListViewSupport(this);
	}

	/** Turns pull-to-refresh on; the listener runs when the pulled header is let go. */
	public void setPullRefreshEnable(IXListViewRefreshListener listener) {
		mSupport.setPullRefreshEnable(listener);
	}

	public void disablePullRefreash() {
		mSupport.disablePullRefresh();
	}

	/** Turns load-more on and shows the footer. */
	public void setPullLoadEnable(IXListViewLoadMore listener) {
		mSupport.setPullLoadEnable(listener);
	}

	public void enablePullLoad() {
		mSupport.showPullLoad();
	}

	public void disablePullLoad() {
		mSupport.hidePullLoad();
	}

	public void showPullLoad() {
		mSupport.showPullLoad();
	}

	public void hidePullLoad() {
		mSupport.hidePullLoad();
	}

	/** loaded rows in the page just received: fewer than a page hides the footer. */
	public void hidePullLoad(int loaded) {
		mSupport.hidePullLoad(loaded, PAGE_SIZE);
	}

	/** Ends the refresh; time (e.g. "14:05") is shown as the last update time. */
	public void stopRefresh(String time) {
		mSupport.stopRefresh(time);
	}

	public void stopLoadMore() {
		mSupport.stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean wasPulling = mSupport.isPulling();
		if (mSupport.onTouchEvent(ev)) {
			if (!wasPulling) {
				// The list stops tracking this gesture, so lifting the finger is no item click.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
