/*
 * A buy-detail report screen that changes only the row click. It reads vchtype and vchcode from
 * the tapped row and opens that bill through CarSaleBillFactory.
 */
package com.nordenia.wlbcarsale.report;

import com.nordenia.wlbcarsale.bills.CarSaleBillFactory;
import com.nordenia.wlbcommon.bills.BillFactory;
import com.nordenia.wlbcommon.report.BuyDetailReportActivity;

import java.util.Map;

public class CarSaleBuyDetailReportActivity extends BuyDetailReportActivity {

	@Override
	protected void onListItemClick(int listLocation) {
		Map<String, Object> map = mList.get(listLocation); // 获得数据源
		BillFactory bill = new CarSaleBillFactory(mContext, db); // bill工厂类
		// Both values are parsed from their string form, so a row missing either key throws
		// NullPointerException and non-numeric text throws NumberFormatException.
		Integer vchtype = Integer.valueOf(map.get("vchtype").toString());
		Integer vchcode = Integer.valueOf(map.get("vchcode").toString());
		bill.viewRemoteBill(vchtype, vchcode, false);

	}
	
	
}
