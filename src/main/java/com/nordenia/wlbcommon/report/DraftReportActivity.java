package com.nordenia.wlbcommon.report;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.bills.BillFactory;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.report.ReportParentActivity;

/**
 * 草稿单据列表:服务器上符合条件(extra begindate、enddate、btypeid、ktypeid、vchtype、number、summary)
 * 的单据;子类在onListItemClick中打开单据(isDraft)
 */
public abstract class DraftReportActivity extends ReportParentActivity {

	/**
	 * Decides the default server function and the title. A subclass must set it before calling
	 * super.onCreate for it to take effect.
	 */
	protected boolean isDraft = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A FuncType already set by a subclass is kept.
		if (TextUtils.isEmpty(FuncType)) {
			FuncType = isDraft ? "GetDraftBill" : "GetProcessBill";
		}
		super.onCreate(savedInstanceState);
		setTitle(isDraft ? R.string.menu_detail_search_draft : R.string.menu_detail_search_process);
	}

	@Override
	protected void addTableField() {
		mAdapter.addField("date", getRString(R.string.billdate), 200);
		mAdapter.addField("number", getRString(R.string.billnumber), 320);
		mAdapter.addField("vchname", getRString(R.string.billtype), 200);
		mAdapter.addField("bfullname", getRString(R.string.field_bfullname), 350);
		mAdapter.addField("kfullname", getRString(R.string.field_kfullname), 200);
		mAdapter.addField("total", getRString(R.string.field_total), 200);
		mAdapter.addField("summary", getRString(R.string.billmemo), 300);
		mAdapter.addField(TableAdapter.ColType.STRING, "vchtype", "", 80, false);
		mAdapter.addField(TableAdapter.ColType.STRING, "vchcode", "", 80, false);
	}

	@Override
	protected void setListData(JSONArray result) {
		// The quantity total sums[1] is ignored here; only the count and the amount are shown.
		double[] sums = addRows(mContext, result, mList);
		tv_sum.setText(String.format(getRString(R.string.report_sumnumber), (int) sums[0]) + "  "
				+ String.format(getRString(R.string.sub_sumtotal), ComFunc.keep2digits(sums[2])));
		mListView.loadComplete((int) sums[0]);
	}

	@Override
	protected String postParams() {
		return conditions(getIntent(), pageSize, pageIndex);
	}

	/** 答复各行加入list(有vchtype的行加单据类型名称vchname);返回各行所带的总行数、数量合计、金额合计 */
	static double[] addRows(Context context, JSONArray result, List<Map<String, Object>> list) {
		// Index 0 holds the record count, 1 the quantity total and 2 the amount total; all stay 0
		// for an empty result.
		double[] sums = new double[3];
		for (int i = 0; i < result.length(); i++) {
			JSONObject o = result.optJSONObject(i);
			Map<String, Object> row = new HashMap<String, Object>();
			// Every field of the reply row is copied as is.
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				row.put(key, o.opt(key));
			}
			if (o.has("vchtype")) {
				row.put("vchname", BillFactory.getVchName(context, o.optInt("vchtype")));
			}
			list.add(row);
			// Totals are overwritten on each row, so the last row's values win. For example, three
			// rows that each carry recordcount 40 give 40, not 120.
			sums[0] = o.optInt("recordcount");
			sums[1] = o.optDouble("sumqty", 0);
			sums[2] = o.optDouble("sumtotal", 0);
		}
		return sums;
	}

	/** 条件界面传来的extra,加上分页 */
	static String conditions(Intent intent, int pageSize, int pageIndex) {
		JSONObject json = new JSONObject();
		try {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					json.put(key, extras.get(key));
				}
			}
			// Paging keys are written last, so they replace any extra with the same name.
			json.put("pagesize", pageSize);
			json.put("pageindex", pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
