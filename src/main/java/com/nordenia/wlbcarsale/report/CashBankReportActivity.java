/*
 * A cash and bank report built on the hooks of ReportParentActivity. FuncType is set to
 * GetCashAndBank, getCound reads the accounte extra, and postParams sends that extra as the
 * request body. setListData turns each returned object into a row map whose keys match the columns
 * from addTableField. Row clicks do nothing.
 */
package com.nordenia.wlbcarsale.report;

import android.os.Bundle;
import android.view.MenuItem;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.report.ReportParentActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 现金银行
 * 
 *
 */
public class CashBankReportActivity extends ReportParentActivity 
{
	private Boolean accounte;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// FuncType is assigned before super.onCreate, so it already holds GetCashAndBank while the
		// parent's creation code runs.
		FuncType = "GetCashAndBank";
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.report_cashbank);
		getActionBar().setDisplayHomeAsUpEnabled(true); // 显示左上角图标并高亮
		// subqty and subtotal are reset to 0.0 after the parent's creation has finished.
		subqty = 0.0;
		subtotal = 0.0;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 判断单击的是标题栏返回
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void getCound() 
	{
		// If the starting Intent has no accounte extra, the value defaults to false.
		accounte = getIntent().getBooleanExtra("accounte", false);
	}

	@Override
	protected void addTableField() 
	{
		mAdapter.addField("ausercode", getRString(R.string.field_ausercode),200);
		mAdapter.addField("afullname", getRString(R.string.field_afullname),300);
		mAdapter.addField("total", getRString(R.string.field_balance),300);
		// The temp column has an empty header, and setListData never puts a temp key, so its cells
		// get no value from this class.
		mAdapter.addField("temp", "",500);
		// atypeid uses the overload with an explicit STRING type and a trailing boolean, and
		// setListData fills it for every row.
		mAdapter.addField(TableAdapter.ColType.STRING, "atypeid",
				getRString(R.string.field_atype), 100,false);
	}

	@Override
	protected void setListData(JSONArray result) 
	{
		Map<String, Object> map;
		// recordcount is the size of the received array, taken before parsing, so rows dropped by
		// a JSONException still count.
		int recordcount = result.length();
		for (int i = 0; i < result.length(); i++) 
		{
			try {
				JSONObject jsonObject = result.getJSONObject(i);
				// Each row gets its own map because mList keeps a reference to every map added.
				map = new HashMap<String, Object>();
				
				// getString throws JSONException when a key is missing. That drops the whole row,
				// and the loop continues with the next one.
				map.put("atypeid", jsonObject.getString("atypeid"));
				map.put("ausercode", jsonObject.getString("ausercode"));
				map.put("afullname", jsonObject.getString("afullname"));
				map.put("total", jsonObject.getString("total"));
				
				mList.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// For example, 20 entries with one bad entry add 19 rows to mList and report 20 to
		// loadComplete.
		mListView.loadComplete(recordcount);
	}

	@Override
	protected String postParams() 
	{
		JSONObject row = new JSONObject();
		try 
		{
			// The body holds only the accounte flag read in getCound, for example
			// {"accounte":true}.
			row.put("accounte", accounte);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return row.toString();
	}

	@Override
	protected void onListItemClick(int listLocation) {
		
	}
	/**
	 * 添加此代码，统计每个页面停留的时长
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		StatService.onPageStart(this, "CashBankReportActivityp");
	}
	/**
	 * 添加此代码，统计每个页面停留的时长
	 */
	@Override
	public void onPause() 
	{
		super.onPause();
		StatService.onPageEnd(this, "CashBankReportActivityp");
	}
}
