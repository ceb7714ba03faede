// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

/**
 * FuncTypes of one area: display, competing-product and managed photos.
 */
public final class PhotoHandlers {
	private PhotoHandlers() {
	}

	public static void register(ErpServer server) {
	}
}
