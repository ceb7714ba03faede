// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

/**
 * FuncTypes of one area: customer management and product search.
 */
public final class CustomerHandlers {
	private CustomerHandlers() {
	}

	public static void register(ErpServer server) {
	}
}
