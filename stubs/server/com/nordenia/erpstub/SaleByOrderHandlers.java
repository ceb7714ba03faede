// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

/**
 * FuncTypes of one area: sale by order near the customer, and bill audit.
 */
public final class SaleByOrderHandlers {
	private SaleByOrderHandlers() {
	}

	public static void register(ErpServer server) {
	}
}
