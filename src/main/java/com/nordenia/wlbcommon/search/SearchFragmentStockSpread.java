/*
 * Lists the chosen product's stock per warehouse. Each update clears the list; for a non-empty
 * product it asks the server with GetCurrentQty, using that product's typeid and barcode. It then
 * adds one text row for each entry of the reply's detail array. Quantities carry the product's
 * base unit, which is read from the product before the request is made.
 */
package com.nordenia.wlbcommon.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 库存分布页:GetCurrentQty 应答中各仓库的库存(基本单位)
 */
public class SearchFragmentStockSpread extends BaseFragment {

	private LinearLayout rows;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wlb_layout_search_stockspread, container, false);
		rows = (LinearLayout) v.findViewById(R.id.ll_stockrows);
		return v;
	}

	@Override
	public void updateView(Object obj) {
		data = (JSONObject) obj;
		if (rows == null) {
			return;
		}
		// Rows from the previous product are removed first, so clearing the search leaves the list
		// empty.
		rows.removeAllViews();
		if (data.length() == 0) {
			return;
		}
		// The unit is read now and captured by the reply handler, which appends it to every
		// quantity.
		final String unit = data.optString("unit1");
		HttpUtils.httpGetObject(getActivity(), new String[] { "FuncType" }, new String[] { "GetCurrentQty" }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						JSONArray detail = result.optJSONArray("detail");
						// A reply without a detail array adds no rows.
						for (int i = 0; detail != null && i < detail.length(); i++) {
							JSONObject stock = detail.optJSONObject(i);
							TextView row = (TextView) LayoutInflater.from(getActivity()).inflate(
									R.layout.item_spinner_common, rows, false);
							// Each row is the kfullname value, a full-width colon, the quantity
							// formatted by keep4digits, then the unit.
							row.setText(stock.optString("kfullname") + "：" + ComFunc.keep4digits(stock.optDouble("qty"))
									+ unit);
							rows.addView(row);
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						// typeid and barcode are added as request parameters alongside FuncType.
						nameValuePairs.add(new BasicNameValuePair("typeid", data.optString("typeid")));
						nameValuePairs.add(new BasicNameValuePair("barcode", data.optString("barcode")));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						// On failure only a toast appears, and the list stays empty.
						ToastUtil.showMessage(getActivity(), R.string.connect_error);
					}
				}, false);
	}
}
