/*
 * Voucher list fixed to type 151, assigned before super.onCreate runs the inherited setup.
 */
package com.nordenia.wlbcommon.bills;

import android.os.Bundle;

/**
 * 销售订单列表
 */
public class SaleOrderBillList extends BillList {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		vchtypeStr = "151";
		super.onCreate(savedInstanceState);
	}
}
