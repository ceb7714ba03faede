package com.nordenia.wlbcommon.report;

import android.os.Bundle;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;

/**
 * 进货明细:条件同进货统计,每行一条进货或进货退货明细(退货为负);子类在onListItemClick中打开单据
 */
public abstract class BuyDetailReportActivity extends PBuyReportActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate: the parent fills in its default only when FuncType is empty,
		// so this value survives.
		FuncType = "GetBuyDetailReport";
		super.onCreate(savedInstanceState);
		setTitle(R.string.report_buydetail);
	}

	@Override
	protected void addTableField() {
		mAdapter.addField("date", getRString(R.string.billdate), 200);
		mAdapter.addField("number", getRString(R.string.billnumber), 320);
		mAdapter.addField("vchname", getRString(R.string.billtype), 200);
		mAdapter.addField("bfullname", getRString(R.string.field_bfullname), 350);
		mAdapter.addField("pfullname", getRString(R.string.field_pfullname), 350);
		mAdapter.addField("qty", getRString(R.string.field_qty), 150);
		mAdapter.addField("total", getRString(R.string.field_total), 200);
		// Hidden columns keep each row's bill type and code, so a tapped row still has the keys
		// needed to open its bill.
		mAdapter.addField(TableAdapter.ColType.STRING, "vchtype", "", 80, false);
		mAdapter.addField(TableAdapter.ColType.STRING, "vchcode", "", 80, false);
	}
}
