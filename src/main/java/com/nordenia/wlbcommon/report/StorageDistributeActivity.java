/*
 * Lists stock per warehouse and product under the same filters as the stock report, with a
 * warehouse column added and no price column.
 */
package com.nordenia.wlbcommon.report;

import android.os.Bundle;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;

/**
 * 库存分布:总库存的条件下,每个仓库每个商品一行
 */
public class StorageDistributeActivity extends StockReportActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the parent's empty check keeps this value instead of
		// GetStockReport.
		FuncType = "GetStockDistribute";
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.report_stockdistribute);
	}

	@Override
	protected void addTableField() {
		mAdapter.addField("kfullname", getRString(R.string.field_kfullname), 250);
		mAdapter.addField("pusercode", getRString(R.string.field_pusercode), 200);
		mAdapter.addField("pfullname", getRString(R.string.field_pfullname), 400);
		mAdapter.addField("unit1", getRString(R.string.field_unit1), 120);
		mAdapter.addField("qty", getRString(R.string.field_qty), 200);
		mAdapter.addField("total", getRString(R.string.field_total), 250);
		mAdapter.addField(TableAdapter.ColType.STRING, "ptypeid", "", 80, false);
	}
}
