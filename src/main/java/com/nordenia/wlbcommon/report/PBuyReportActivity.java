package com.nordenia.wlbcommon.report;

import org.json.JSONArray;

import android.os.Bundle;
import android.text.TextUtils;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.report.ReportParentActivity;

/**
 * 进货统计(按商品):条件(extra begindate、enddate、btypeid、ptypeid、ktypeid)内已过账的进货减进货退货
 */
public class PBuyReportActivity extends ReportParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Lets a subclass such as BuyDetailReportActivity keep the function it set before calling
		// super.
		if (TextUtils.isEmpty(FuncType)) {
			FuncType = "GetPBuyReport";
		}
		super.onCreate(savedInstanceState);
		setTitle(R.string.report_pbuy);
	}

	@Override
	protected void addTableField() {
		mAdapter.addField("pusercode", getRString(R.string.field_pusercode), 200);
		mAdapter.addField("pfullname", getRString(R.string.field_pfullname), 400);
		mAdapter.addField("unit1", getRString(R.string.field_unit1), 100);
		mAdapter.addField("qty", getRString(R.string.field_qty), 200);
		mAdapter.addField("total", getRString(R.string.field_total), 250);
	}

	@Override
	protected void setListData(JSONArray result) {
		double[] sums = DraftReportActivity.addRows(mContext, result, mList);
		// Unlike the draft list, the quantity total sums[1] is shown here as well.
		tv_sum.setText(String.format(getRString(R.string.report_sumnumber), (int) sums[0]) + "  "
				+ String.format(getRString(R.string.sub_sumqty), ComFunc.keep4digits(sums[1])) + "  "
				+ String.format(getRString(R.string.sub_sumtotal), ComFunc.keep2digits(sums[2])));
		// The reply's record count, not the number of rows on this page, goes to loadComplete.
		mListView.loadComplete((int) sums[0]);
	}

	@Override
	protected String postParams() {
		return DraftReportActivity.conditions(getIntent(), pageSize, pageIndex);
	}
}
