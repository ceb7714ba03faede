// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

/**
 * FuncTypes of one area: server link, base-data download, login and version check.
 */
public final class LoginHandlers {
	private LoginHandlers() {
	}

	public static void register(ErpServer server) {
	}
}
