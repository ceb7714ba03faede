// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

/**
 * FuncTypes of one area: bills: submit, list, get.
 */
public final class BillHandlers {
	private BillHandlers() {
	}

	public static void register(ErpServer server) {
	}
}
