/*
 * Shows a product's three preset prices, each followed by its base unit, using the product JSON
 * that the search screen passes to every page.
 */
package com.nordenia.wlbcommon.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ComFunc;

import org.json.JSONObject;

/**
 * 价格信息页:商品基本单位的批发价、零售价、特价
 */
public class SearchFragmentPriceMsg extends BaseFragment {

	private TextView[] prices;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wlb_layout_search_pricemsg, container, false);
		// The three views match preprice1 to preprice3; updateView builds each key from the view's
		// array index plus one.
		prices = new TextView[] { (TextView) v.findViewById(R.id.tv_preprice1),
				(TextView) v.findViewById(R.id.tv_preprice2), (TextView) v.findViewById(R.id.tv_preprice3) };
		updateView(data);
		return v;
	}

	@Override
	public void updateView(Object obj) {
		data = (JSONObject) obj;
		// Before onCreateView has run there are no views to fill, but the object is still stored
		// so onCreateView can show it.
		if (prices == null) {
			return;
		}
		for (int i = 0; i < prices.length; i++) {
			// An empty object, as sent when the search is cleared, blanks all three views; a
			// product with no price for a slot passes 0 to RemoveZero.
			prices[i].setText(data.length() == 0 ? "" : ComFunc.RemoveZero(data.optDouble("preprice" + (i + 1), 0))
					+ "/" + data.optString("unit1"));
		}
	}
}
