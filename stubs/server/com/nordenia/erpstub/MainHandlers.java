// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

/**
 * FuncTypes of one area: main screen: audit badge, base-data change check.
 */
public final class MainHandlers {
	private MainHandlers() {
	}

	public static void register(ErpServer server) {
	}
}
