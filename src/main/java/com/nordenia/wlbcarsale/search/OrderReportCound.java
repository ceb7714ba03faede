package com.nordenia.wlbcarsale.search;

import android.content.Intent;
import android.os.Bundle;

import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcommon.bills.BillFactory;
import com.nordenia.wlbcommon.report.DraftReportCound;

/**
 * 订单查询条件:销售订单、进货订单,条件同草稿单据;查询打开订单列表
 */
public class OrderReportCound extends DraftReportCound {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.menu_detail_search_order);
		intlist.clear();
		strlist.clear();
		intlist.add(151);
		intlist.add(150);
		for (int type : intlist) {
			strlist.add(BillFactory.getVchName(this, type));
		}
		billtypeArray = strlist.toArray(new String[strlist.size()]);
	}

	@Override
	protected void onSelectClickListener() {
		Intent intent = new Intent(mContext, OrderReportActivity.class);
		intent.putExtra("begindate", startDate);
		intent.putExtra("enddate", endDate);
		intent.putExtra("btypeid", btypeid);
		intent.putExtra("ktypeid", ktypeid);
		intent.putExtra("vchtype", vchtype);
		intent.putExtra("number", edtBillNumber.getText().toString().trim());
		intent.putExtra("summary", edtMemo.getText().toString().trim());
		startActivity(intent);
	}
}
