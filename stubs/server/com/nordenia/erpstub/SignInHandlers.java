// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

/**
 * FuncTypes of one area: location sign-in and sign-in reports.
 */
public final class SignInHandlers {
	private SignInHandlers() {
	}

	public static void register(ErpServer server) {
	}
}
