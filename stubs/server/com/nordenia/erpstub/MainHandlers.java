// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

import com.google.gson.JsonObject;

/**
 * FuncTypes of one area: main screen: audit badge, base-data change check.
 * <ul>
 * <li>isbaseinfochanged: json {ptype, btype, employee, stock, department, atypecw}, each the app's
 * newest updatetag of that table; {"code": "0", "isupdated": true} when any of the server's
 * tables has a newer row (or the app sent no tag for a table that has rows).</li>
 * </ul>
 */
public final class MainHandlers {
	private static final String[][] TABLES = { { "ptype", "t_base_ptype" }, { "btype", "t_base_btype" },
			{ "employee", "t_base_employee" }, { "stock", "t_base_stock" }, { "department", "t_base_department" },
			{ "atypecw", "t_base_atypecw" } };

	private MainHandlers() {
	}

	public static void register(ErpServer server) {
		server.register("isbaseinfochanged", r -> {
			JsonObject tags = r.jsonObject("json");
			boolean updated = false;
			for (String[] t : TABLES) {
				String tag = Json.str(tags, t[0]).trim();
				updated |= r.exists("select 1 from " + t[1] + " where updatetag > ?",
						tag.isEmpty() ? -1 : Long.parseLong(tag));
			}
			return Json.obj("code", "0", "isupdated", updated);
		});
	}
}
