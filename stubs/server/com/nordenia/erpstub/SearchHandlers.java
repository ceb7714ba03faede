// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

/**
 * FuncTypes of one area: draft, in-process, order and purchase searches.
 */
public final class SearchHandlers {
	private SearchHandlers() {
	}

	public static void register(ErpServer server) {
	}
}
