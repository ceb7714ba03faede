/*
 * Shows purchase totals grouped by supplier, using the per-product report's conditions with its
 * own function and columns.
 */
package com.nordenia.wlbcommon.report;

import android.os.Bundle;

import com.nordenia.wlbcommon.R;

/**
 * 进货统计(按供应商),条件同按商品
 */
public class VBuyReportActivity extends PBuyReportActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FuncType = "GetVBuyReport";
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so this title is the one set last.
		setTitle(R.string.report_vbuy);
	}

	@Override
	protected void addTableField() {
		mAdapter.addField("busercode", getRString(R.string.field_busercode), 200);
		mAdapter.addField("bfullname", getRString(R.string.field_bfullname), 400);
		mAdapter.addField("qty", getRString(R.string.field_qty), 200);
		mAdapter.addField("total", getRString(R.string.field_total), 250);
	}
}
