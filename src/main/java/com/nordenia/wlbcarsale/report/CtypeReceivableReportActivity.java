/*
 * Shows receivables per unit category as a paged table by filling in the hooks of
 * ReportParentActivity. getCound reads the category id and zero-balance flag from the launching
 * intent. postParams serializes them with the paging values as the request for FuncType "GetAR".
 * setListData turns each returned JSON row into a map in mList and shows the grand totals.
 * Clicking a row drills into that row's btypeid, and going back trims five characters, so category
 * ids act as hierarchical codes with five characters per level. parid follows btypeid after every
 * change.
 */
package com.nordenia.wlbcarsale.report;

import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.report.ReportParentActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应收随单位报表
 * **/
public class CtypeReceivableReportActivity extends ReportParentActivity {
	
	 private String btypeid;
	
	 private Boolean showzero;
	 
	 /**
	  * Overwritten from each parsed row, so after a load it holds the last row's value. An empty
	  * page keeps the previous value.
	  */
	 private double artotaltotal=0;
	 
	 private double preartotaltotal=0;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	 	// Assigned before super.onCreate, so anything the parent does during creation already sees
	 	// "GetAR".
	 	FuncType = "GetAR";
	 	super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.report_ctypear);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		subqty = 0.00d;
		subtotal = 0.00d;
	}

	@Override
	protected void getCound() {
		btypeid = getIntent().getStringExtra("ctypeid");
		showzero = getIntent().getBooleanExtra("showzero", false);
		// parid is kept equal to btypeid here and in both navigation hooks.
		parid = btypeid;
	}

	@Override
	protected void addTableField() {
		mAdapter.addField("busercode", getRString(R.string.field_cusercode),200);
		mAdapter.addField("bfullname", getRString(R.string.field_cfullname),500);
		mAdapter.addField("artotal",getRString(R.string.field_artotal),300);
		mAdapter.addField("preartotal",getRString(R.string.field_preartotal),300);
		// These three columns carry values the code reads back: btypeid for drill-down and
		// recordcount for paging. sonnum is stored the same way.
		mAdapter.addField(TableAdapter.ColType.STRING, "btypeid", getRString( R.string.field_ctype), 80,false);
		mAdapter.addField(TableAdapter.ColType.STRING, "sonnum", getRString( R.string.field_sonnum), 80,false);
		mAdapter.addField(TableAdapter.ColType.STRING, "recordcount", getRString( R.string.field_recordcount), 80,false);
	}

	@Override
	protected void dealCoundOnItemClick(int listLocation) {
		super.dealCoundOnItemClick(listLocation);
		// The clicked row's id becomes the new parent, so the next postParams asks for that
		// category's children.
		btypeid = mList.get(listLocation).get("btypeid").toString();
		parid = btypeid;

	}

	@Override
	protected void dealCoundOnBackClick() {
		// Moves up one level by dropping the last five characters, e.g. "0000100002" becomes
		// "00001". Requires btypeid to be at least five characters long.
		btypeid = btypeid.substring(0,btypeid.length() -5);
		parid = btypeid;
	}

	@Override
	protected void setListData(JSONArray result) {
		JSONObject o;
		int recordcount = 0;
		for (int i = 0; i < result.length(); i++) {
			try {
				o = result.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("btypeid", o.getString("btypeid"));
				map.put("busercode", o.getString("busercode"));
				map.put("bfullname", o.getString("bfullname"));
				map.put("sonnum", o.getString("sonnum"));
				map.put("recordcount", o.getString("recordcount"));
				map.put("artotal", o.getString("artotal"));
				map.put("preartotal", o.getString("preartotal"));
				// Only the last row's recordcount survives the loop and reaches loadComplete. It
				// stays 0 when result is empty.
				recordcount = o.getInt("recordcount");
				artotaltotal = o.getDouble("artotaltotal");
				preartotaltotal = o.getDouble("preartotaltotal");
				mList.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Both resources are joined with two spaces into one format string that takes two
		// arguments: the totals rounded to two decimals by keep2digits.
		tv_sum.setText(String.format(getRString(R.string.CtypeReceivableReportActivity_sub_artotaltotal)+"  "+getRString(R.string.CtypeReceivableReportActivity_sub_preartotaltotal),
				 ComFunc.keep2digits(Double.valueOf(artotaltotal)), ComFunc.keep2digits(Double.valueOf(preartotaltotal))));
		mListView.loadComplete(recordcount);
	}

	@Override
	protected String postParams() {
		JSONObject row = new JSONObject();
		try {
			row.put("btypeid", btypeid);
			// The report request names the flag displayzero. pagesize and pageindex come from the
			// parent's paging state.
			row.put("displayzero", showzero);
			row.put("pagesize",pageSize);
			row.put("pageindex",pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return row.toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "CtypeReceivableReportActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "CtypeReceivableReportActivityp");
	}
}
