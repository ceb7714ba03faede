// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

/**
 * FuncTypes of one area: notices, recommendations, promotions.
 */
public final class NoticeHandlers {
	private NoticeHandlers() {
	}

	public static void register(ErpServer server) {
	}
}
