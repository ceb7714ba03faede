/*
 * A draft bill report screen. Tapping a row opens that bill through CarSaleBillFactory with the
 * inherited isDraft flag, and resume and pause report page start and end to StatService.
 */
package com.nordenia.wlbcarsale.report;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.bills.CarSaleBillFactory;
import com.nordenia.wlbcommon.bills.BillFactory;
import com.nordenia.wlbcommon.report.DraftReportActivity;

import java.util.Map;

/*
 草稿单据报表
 */
public class CarSaleDraftReportActivity extends DraftReportActivity {

	@Override
	protected void onListItemClick(int listLocation) {
		Map<String, Object> map = mList.get(listLocation); // 获得数据源
		BillFactory bill = new CarSaleBillFactory(mContext, db); // bill工厂类
		Integer vchtype = Integer.valueOf(map.get("vchtype").toString());
		Integer vchcode = Integer.valueOf(map.get("vchcode").toString());
		// Unlike the buy-detail report, which passes a fixed false, the third argument here is the
		// inherited isDraft field.
		bill.viewRemoteBill(vchtype, vchcode, isDraft);

	}
	/**
	 * 添加此代码，统计每个页面停留的时长
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The page name must be the same in onResume and onPause so StatService can pair the start
		// and end of the visit to this screen.
		StatService.onPageStart(this, "CarSaleDraftReportActivityp");

	}

	/**
	 * 添加此代码，统计每个页面停留的时长
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "CarSaleDraftReportActivityp");

	}
}
