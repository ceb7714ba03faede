/*
 * Bill list screen for the voucher types in vchtypeStr. It adds the same three type-to-screen
 * entries as CarSaleBillFactory and reports page start and end to StatService.
 */
package com.nordenia.wlbcarsale.bills;

import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.bills.BillList;

public class CarSaleBillList extends BillList {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already set when the base onCreate runs.
		vchtypeStr = "151,11,45,21,4,150,34,6";
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initBillDictionary() {
		super.initBillDictionary();
		billMap.put(4, MakeCollectionsBill.class);
		billMap.put(34, PurchasesBill.class);
		billMap.put(6, PurchasesBackBill.class);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "CarSaleBillListp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "CarSaleBillListp");
	}

}
