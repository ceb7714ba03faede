package com.nordenia.wlbcarsale.search;

import java.util.Map;

import android.os.Bundle;

import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.bills.CarSaleBillFactory;
import com.nordenia.wlbcommon.report.DraftReportActivity;

/**
 * 订单列表:服务器上已提交的销售订单、进货订单;点一行打开该订单
 */
public class OrderReportActivity extends DraftReportActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isDraft = false;
		FuncType = "GetOrderBill";
		super.onCreate(savedInstanceState);
		setTitle(R.string.menu_detail_search_order);
	}

	@Override
	protected void onListItemClick(int listLocation) {
		Map<String, Object> map = mList.get(listLocation);
		new CarSaleBillFactory(mContext, db).viewRemoteBill(Integer.valueOf(map.get("vchtype").toString()),
				Integer.valueOf(map.get("vchcode").toString()), false);
	}
}
