// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

/**
 * FuncTypes of one area: sales, receivable, cash and bank, stock reports.
 */
public final class ReportHandlers {
	private ReportHandlers() {
	}

	public static void register(ErpServer server) {
	}
}
