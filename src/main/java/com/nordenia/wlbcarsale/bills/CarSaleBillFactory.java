/*
 * Extends the base bill dictionary so that voucher types 4, 34 and 6 open MakeCollectionsBill,
 * PurchasesBill and PurchasesBackBill.
 */
package com.nordenia.wlbcarsale.bills;

import android.content.Context;

import com.nordenia.wlbcommon.bills.BillFactory;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

public class CarSaleBillFactory extends BillFactory {

	public CarSaleBillFactory() {
	}
	
	public CarSaleBillFactory(Context cxt, SQLiteTemplate db) {
		super(cxt, db);
	}
	
	@Override
	protected void initBillDictionary() {
		// The base entries go in first, so these keys replace any the base adds.
		super.initBillDictionary();
		billMap.put(4, MakeCollectionsBill.class);
		billMap.put(34, PurchasesBill.class);
		billMap.put(6, PurchasesBackBill.class);
	}

}
