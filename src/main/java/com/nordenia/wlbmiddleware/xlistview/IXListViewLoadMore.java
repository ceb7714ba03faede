/*
 * Callback that asks a load-more list for its next page.
 */
package com.nordenia.wlbmiddleware.xlistview;

/**
 * 上拉加载更多的回调
 */
public interface IXListViewLoadMore {
	void onLoadMore();
}
