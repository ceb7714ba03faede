package com.nordenia.wlbmiddleware.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.nordenia.wlbmiddleware.util.DisPlayUtil;

/**
 * An ExpandableListView with a pull-to-refresh header (flat position 0) and a load-more footer.
 */
public class XExpandableListView extends ExpandableListView {

	private XListViewSupport mSupport;

	public XExpandableListView(Context context) {
		super(context);
		mSupport = new XListViewSupport(this);
	}

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSupport = new XListViewSupport(this);
	}

	public XExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSupport = new XListViewSupport(this);
	}

	public void setPullRefreshEnable(IXListViewRefreshListener listener) {
		mSupport.setPullRefreshEnable(listener);
	}

	public void setPullLoadEnable(IXListViewLoadMore listener) {
		mSupport.setPullLoadEnable(listener);
	}

	/** Hides the footer: nothing more to load. */
	public void hidePullLoad() {
		mSupport.hidePullLoad();
	}

	/**
	 * loaded rows against the device's page size (DisPlayUtil.pagesize, which the store search
	 * sends): a shorter page is the last one and hides the footer, 0 always does.
	 */
	public void hidePullLoad(int loaded) {
		mSupport.hidePullLoad(loaded, Integer.parseInt(DisPlayUtil.pagesize(getContext())));
	}

	/** loaded &lt; pageSize means the last page (footer hidden), else the footer stays. */
	public void hidePullLoad(int loaded, int pageSize) {
		mSupport.hidePullLoad(loaded, pageSize);
	}

	/** Ends the running load, then hidePullLoad(count, pageSize). */
	public void loadComplete(int count, int pageSize) {
		mSupport.stopLoadMore();
		mSupport.hidePullLoad(count, pageSize);
	}

	public void stopLoadMore() {
		mSupport.stopLoadMore();
	}

	/** Ends the refresh; time (e.g. "14:05") is shown as the last update time. */
	public void stopRefresh(String time) {
		mSupport.stopRefresh(time);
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
