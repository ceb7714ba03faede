/*
 * Shows stock quantity and value per product or category, fetched a page at a time, and drills
 * into a category when its row is tapped. getCound reads the filters from the Intent, postParams
 * posts them with parid and paging as one JSON string, and setListData maps the returned rows and
 * fills the totals line.
 */
package com.nordenia.wlbcommon.report;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.report.ReportParentActivity;

/**
 * 总库存:每个商品(或分类)的库存数量和金额,分类可逐级进入
 */
public class StockReportActivity extends ReportParentActivity {

	protected String ktypeid, ptypeid, querystr;
	protected boolean showzero;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (FuncType.length() == 0) {
			FuncType = "GetStockReport";
		}
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.report_stock);
	}

	@Override
	protected void getCound() {
		ktypeid = getIntent().getStringExtra("ktypeid");
		ptypeid = getIntent().getStringExtra("ptypeid");
		showzero = getIntent().getBooleanExtra("showzero", false);
		querystr = getIntent().getStringExtra("querystr");
	}

	@Override
	protected void addTableField() {
		mAdapter.addField("pusercode", getRString(R.string.field_pusercode), 200);
		mAdapter.addField("pfullname", getRString(R.string.field_pfullname), 400);
		mAdapter.addField("unit1", getRString(R.string.field_unit1), 120);
		mAdapter.addField("qty", getRString(R.string.field_qty), 200);
		mAdapter.addField("price", getRString(R.string.field_price), 200);
		mAdapter.addField("total", getRString(R.string.field_total), 250);
		mAdapter.addField(TableAdapter.ColType.STRING, "ptypeid", "", 80, false);
		mAdapter.addField(TableAdapter.ColType.STRING, "sonnum", getRString(R.string.field_sonnum), 80, false);
	}

	@Override
	protected void dealCoundOnItemClick(int listLocation) {
		super.dealCoundOnItemClick(listLocation);
		// The tapped row's ptypeid becomes parid, which postParams sends as the parent for the
		// next query.
		parid = mList.get(listLocation).get("ptypeid").toString();
	}

	@Override
	protected void setListData(JSONArray result) {
		int recordcount = 0;
		subqty = 0;
		subtotal = 0;
		for (int i = 0; i < result.length(); i++) {
			try {
				JSONObject o = result.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				for (String key : new String[] { "ktypeid", "kfullname", "ptypeid", "pusercode", "pfullname",
						"sonnum", "unit1", "qty", "price", "total" }) {
					// optString gives an empty string for a missing key, so every map holds all
					// ten keys.
					map.put(key, o.optString(key));
				}
				// The row is added before the totals are read, so a row missing recordcount or the
				// sums is still listed.
				mList.add(map);
				// Every row carries the totals, and each successful row overwrites them, so the
				// last one wins; an empty array leaves all three at 0.
				recordcount = o.getInt("recordcount");
				subqty = o.getDouble("sumqty");
				subtotal = o.getDouble("sumtotal");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		tv_sum.setText(String.format(getRString(R.string.StockReportActivity_sub_sumnumber), recordcount) + "  "
				+ String.format(getRString(R.string.StockReportActivity_sub_sumqty), ComFunc.keep4digits(subqty))
				+ "  " + String.format(getRString(R.string.StockReportActivity_sub_sumtotal),
						ComFunc.keep2digits(subtotal)));
		// Passes the server's total record count rather than this page's row count.
		mListView.loadComplete(recordcount);
	}

	@Override
	protected String postParams() {
		JSONObject row = new JSONObject();
		try {
			row.put("ktypeid", ktypeid);
			row.put("ptypeid", ptypeid);
			row.put("showzero", showzero);
			row.put("querystr", querystr);
			// A null value makes JSONObject.put remove the key, so unset filters are left out of
			// the request.
			row.put("parid", parid);
			row.put("pagesize", pageSize);
			row.put("pageindex", pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return row.toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name is the runtime class name plus "p", so each subclass is counted
		// separately; onPause ends it under the same name.
		StatService.onPageStart(this, getClass().getSimpleName() + "p");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, getClass().getSimpleName() + "p");
	}
}
