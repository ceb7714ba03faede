/*
 * Searches customers and shows the results in a list. initParams gives ReportSearchParentActivity
 * the getctypesearch function type, the title and the search hint. doSuccess appends each reply's
 * rows to dataList, which the adapter displays. Tapping a row's sales count opens
 * CtypeSaleListActivity for that customer, and tapping the row itself opens
 * Business_CTypeDetail_Activity with its typeid.
 */
package com.nordenia.wlbcarsale.report.ctype;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.adapter.ReportCtypeListAdapter;
import com.nordenia.wlbcarsale.model.ReportSearchListModel;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CtypeSearchReportActivity extends ReportSearchParentActivity {

	private ReportCtypeListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initListView();
	}

	@Override
	protected void initParams() {
		super.initParams();
		functype = "getctypesearch";
		title = getResources().getString(R.string.ctype_manage);
		hintText = "名称||编号||联系人||联系电话";
	}

	private void initListView() {
		adapter = new ReportCtypeListAdapter(this, dataList);
		adapter.setOnQtyClickListener(new ReportCtypeListAdapter.OnQtyClickListener() {
			
			@Override
			public void onQtyClick(int index) {
				Intent intent = new Intent(CtypeSearchReportActivity.this, CtypeSaleListActivity.class);
				ReportSearchListModel m = dataList.get(index);
				intent.putExtra("ReportSearchListModel", m);
				// param is changed in place, so bctypeid stays set to the last tapped customer.
				// The same object is then sent as the "jsonparam" extra.
				param.bctypeid = m.getTypeid();
				intent.putExtra("jsonparam", param);
				startActivity(intent);				
			}
		});
		mListView.setAdapter(adapter);
		// Row taps open the detail screen. The list position is used directly as the index into
		// dataList.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView,
					View view, int position, long id) {
				Intent intent = new Intent(CtypeSearchReportActivity.this,Business_CTypeDetail_Activity.class);
				intent.putExtra("typeid", dataList.get(position).getTypeid());
				startActivity(intent);
				
			}
		});
		mListView.loadComplete(recordCount);
		
	}

	@Override
	protected void doSuccess(boolean clearData, JSONObject result) {
		try {
			JSONObject json = result.getJSONObject("json");
			JSONArray array = json.getJSONArray("detail");
			// The server total is kept in recordCount. New indexes continue from the rows already
			// held, so with 20 rows loaded the third new row gets index 22.
			recordCount = json.getInt("recordcount");
			int datacount = dataList.size();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);						
				ReportSearchListModel m = new ReportSearchListModel();
				m.setIndex(datacount + i);
				m.setFullname(obj.getString("cfullname"));
				m.setTypeid(obj.getString("ctypeid"));
				// Numbers pass through ComFunc.RemoveZero and get a label prefix, so the model
				// holds display text rather than numbers.
				m.setArtotal("应收 ￥" + ComFunc.RemoveZero(obj.getDouble("artotal")));
				m.setPreartotal("预收 ￥" + ComFunc.RemoveZero(obj.getDouble("preartotal")));
				m.setQty("成交" + ComFunc.RemoveZero(obj.getDouble("salecount")) + "笔");
				m.setIncome("销售 ￥" + ComFunc.RemoveZero(obj.getDouble("saletotal")));
				dataList.add(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private boolean hasCtypeRight(String ctypeid) {
		Integer count = db.getIntFromSQL(
				"select count(1) from t_base_btypelimit where typeid like ? and loginid=?",
				new String[] { "%" + ctypeid + "%", WlbMiddlewareApplication.OPERATORID });
		return count > 0;
	}

	@Override
	protected void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "CtypeSearchReportActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "CtypeSearchReportActivityp");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
