// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

/**
 * The first area class. It registers no FuncType: each area (login, bills, reports, store
 * management, notices, ...) has its own class in this package with a
 * public static void register(ErpServer server) that calls server.register(funcType, handler),
 * and is listed in ErpServer's AREAS array.
 */
public final class BaseHandlers {
	private BaseHandlers() {
	}

	public static void register(ErpServer server) {
		// Area classes add FuncTypes.
	}
}
