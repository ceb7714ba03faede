/*
 * Base for a product-search page: updateView receives each found product, and data starts as an
 * empty object.
 */
package com.nordenia.wlbcommon.search;

import android.support.v4.app.Fragment;

import org.json.JSONObject;

/**
 * 商品查询的一页:宿主找到商品后把它交给每一页的updateView(空对象为清空)
 */
public abstract class BaseFragment extends Fragment {

	/** 最近一次updateView给的商品 */
	protected JSONObject data = new JSONObject();

	public abstract void updateView(Object obj);
}
