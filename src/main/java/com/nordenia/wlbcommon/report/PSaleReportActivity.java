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
 * 销售统计:pageparam 1 按商品,2 按客户;分类可逐级进入
 */
public class PSaleReportActivity extends ReportParentActivity {

	/**
	 * True when pageparam is 2; any other value, including the default 1 when the extra is
	 * missing, means by product.
	 */
	private boolean byCtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		byCtype = getIntent().getIntExtra("pageparam", 1) == 2;
		// Assigned unconditionally, so a subclass cannot override it by setting FuncType first.
		FuncType = byCtype ? "GetCtypeSale" : "GetPtypeSale";
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(byCtype ? R.string.report_csale : R.string.report_psale);
	}

	@Override
	protected void addTableField() {
		mAdapter.addField("usercode", getRString(byCtype ? R.string.field_cusercode : R.string.field_pusercode), 200);
		mAdapter.addField("fullname", getRString(byCtype ? R.string.field_cfullname : R.string.field_pfullname), 400);
		mAdapter.addField("qty", getRString(R.string.field_qty), 200);
		mAdapter.addField("total", getRString(R.string.field_total), 250);
		mAdapter.addField(TableAdapter.ColType.STRING, "typeid", "", 80, false);
		mAdapter.addField(TableAdapter.ColType.STRING, "sonnum", getRString(R.string.field_sonnum), 80, false);
	}

	@Override
	protected void dealCoundOnItemClick(int listLocation) {
		super.dealCoundOnItemClick(listLocation);
		// Runs after the parent's handling. postParams reads parid, so later requests carry the
		// tapped row's typeid as parid.
		parid = mList.get(listLocation).get("typeid").toString();
	}

	@Override
	protected void setListData(JSONArray result) {
		int recordcount = 0;
		for (int i = 0; i < result.length(); i++) {
			try {
				JSONObject o = result.getJSONObject(i);
				// A row missing any of these keys throws and is skipped, because mList.add comes
				// after all the puts.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("typeid", o.getString("typeid"));
				map.put("usercode", o.getString("usercode"));
				map.put("fullname", o.getString("fullname"));
				map.put("sonnum", o.getString("sonnum"));
				map.put("qty", o.getString("qty"));
				map.put("total", o.getString("total"));
				mList.add(map);
				// The totals repeat on every row; the last row read wins.
				recordcount = o.getInt("recordcount");
				subqty = o.getDouble("sumqty");
				subtotal = o.getDouble("sumtotal");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// With no rows, recordcount stays 0 and the totals are reset, so totals left over from an
		// earlier load are not shown.
		if (recordcount == 0) {
			subqty = 0;
			subtotal = 0;
		}
		// Each label switches between customer and product wording according to byCtype.
		tv_sum.setText(String.format(getRString(byCtype ? R.string.CSaleReportActivity_sub_sumnumber
				: R.string.PSaleReportActivity_sub_sumnumber), recordcount) + "  "
				+ String.format(getRString(byCtype ? R.string.CSaleReportActivity_sub_sumqty
						: R.string.PSaleReportActivity_sub_sumqty), ComFunc.keep4digits(subqty)) + "  "
				+ String.format(getRString(byCtype ? R.string.CSaleReportActivity_sub_sumtotal
						: R.string.PSaleReportActivity_sub_sumtotal), ComFunc.keep2digits(subtotal)));
		mListView.loadComplete(recordcount);
	}

	@Override
	protected String postParams() {
		JSONObject row = new JSONObject();
		try {
			row.put("begindate", getIntent().getStringExtra("begindate"));
			row.put("enddate", getIntent().getStringExtra("enddate"));
			row.put("ctypeid", getIntent().getStringExtra("ctypeid"));
			row.put("ptypeid", getIntent().getStringExtra("ptypeid"));
			row.put("ktypeid", getIntent().getStringExtra("ktypeid"));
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
		// The page name pairs start with end; onPause must use the same string.
		StatService.onPageStart(this, "PSaleReportActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "PSaleReportActivityp");
	}
}
