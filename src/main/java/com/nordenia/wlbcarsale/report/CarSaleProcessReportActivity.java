/*
 * A process report screen. Tapping a row opens that bill through CarSaleBillFactory with the
 * inherited isDraft flag, and resume and pause report page timing to StatService.
 */
package com.nordenia.wlbcarsale.report;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.bills.CarSaleBillFactory;
import com.nordenia.wlbcommon.bills.BillFactory;
import com.nordenia.wlbcommon.report.ProcessReportActivity;

import java.util.Map;

//处理中...,预订单,流程控制
public class CarSaleProcessReportActivity extends ProcessReportActivity {
	@Override
	protected void onListItemClick(int listLocation) {

		Map<String, Object> map = mList.get(listLocation); // 获得数据源
		BillFactory bill = new CarSaleBillFactory(mContext, db); // bill工厂类
		// vchtype and vchcode are read by key and parsed as integers, so each row map must carry
		// both as numeric text.
		Integer vchtype = Integer.valueOf(map.get("vchtype").toString());
		Integer vchcode = Integer.valueOf(map.get("vchcode").toString());
		bill.viewRemoteBill(vchtype, vchcode, isDraft);

	}

	/**
	 * 添加此代码，统计每个页面停留的时长
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The same page name in onResume and onPause lets StatService measure the time spent on
		// this screen.
		StatService.onPageStart(this, "CarSaleProcessReportActivityp");

	}

	/**
	 * 添加此代码，统计每个页面停留的时长
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "CarSaleProcessReportActivityp");

	}
}
