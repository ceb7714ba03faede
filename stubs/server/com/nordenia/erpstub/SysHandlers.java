// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

/**
 * FuncTypes of one area: settings, feedback and password.
 */
public final class SysHandlers {
	private SysHandlers() {
	}

	public static void register(ErpServer server) {
	}
}
