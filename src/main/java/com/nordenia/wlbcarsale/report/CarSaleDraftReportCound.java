/*
 * The search-condition screen for draft bills. onCreate replaces the inherited bill-type lists
 * with a fixed set of eight entries. onSelectClickListener packs the entered conditions into an
 * Intent for a results screen. pageparam decides whether that screen is the draft report or the
 * process report.
 */
package com.nordenia.wlbcarsale.report;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.report.DraftReportCound;

/**
 * 草稿单据查询条件
 * 
 * 
 */
public class CarSaleDraftReportCound extends DraftReportCound {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBillTypeData();
	}

	/*
	 * 设置可选的单据类型
	 */
	private void getBillTypeData() {
		// Both lists are cleared first so the inherited contents and any earlier call leave no
		// duplicates. intlist and strlist are parallel: index i of one pairs with index i of the
		// other, so adding a type means adding to both at the same position.
		intlist.clear();
		strlist.clear();
		intlist.add(150);
		intlist.add(34);
		intlist.add(6);
		intlist.add(151);
		intlist.add(11);
		intlist.add(45);
		intlist.add(4);
		intlist.add(21);
		strlist.add( "进货订单");
		strlist.add( "进货单");
		strlist.add( "进货退货单");
		strlist.add( "销售订单");
		strlist.add( "销售单");
		strlist.add( "销售退货单");
		strlist.add( "收款单");
		strlist.add( "调拨单");
		// billtypeArray is a copy of strlist taken after both lists are filled, so later changes
		// to strlist do not reach it.
		billtypeArray = strlist.toArray(new String[strlist.size()]);
	}

	protected void onSelectClickListener(){
		// Bill number and memo are trimmed, so input of only spaces is sent as an empty string.
		billnumber = edtBillNumber.getText().toString().trim();
		memo = edtMemo.getText().toString().trim();

		Intent intent = new Intent();
		intent.putExtra("begindate", startDate);
		intent.putExtra("enddate", endDate);
		intent.putExtra("btypeid", btypeid);
		intent.putExtra("ktypeid", ktypeid);
		intent.putExtra("vchtype", vchtype);
		intent.putExtra("number", billnumber);
		intent.putExtra("summary", memo);
		// pageparam 0 opens CarSaleDraftReportActivity, and any other value opens
		// CarSaleProcessReportActivity with the same extras.
		if (this.pageparam == 0) {
			intent.setClass(mContext, CarSaleDraftReportActivity.class);
		} else {
			intent.setClass(mContext, CarSaleProcessReportActivity.class);
		}
		mContext.startActivity(intent);
	}
	/**
	 * 添加此代码，统计每个页面停留的时长
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "CarSaleDraftReportCoundp");

	}

	/**
	 * 添加此代码，统计每个页面停留的时长
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "CarSaleDraftReportCoundp");

	}
}
