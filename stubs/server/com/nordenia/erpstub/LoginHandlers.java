// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * FuncTypes of one area: server link, base-data download, login and version check.
 * <ul>
 * <li>GetServerGUID: {"guid": config ServerGUID}.</li>
 * <li>GetDiffData: the account's data as UTF-8 JSON {table: {"full": bool, "rows": [{column: value}]}}
 * with the app's local column names. Operators, menus, permissions and config always come in
 * full. A base table with an updatetag comes in full when the app sends no tag for it (params
 * Ptype, Btype, Etype, Stock, Department, Atypecw), else only its rows with a newer updatetag.
 * t_base_ptypeunit comes in full with the products, when products changed, or when the app's
 * ptypeunitcount differs from the server's; else not at all.</li>
 * <li>getversion: the app's version (param version) against config ApkVersion (the package
 * GetApkUpdateFile sends) and DBVersion (the account's): "serverbigger" when the package is newer
 * than the app, else "mobilebigger" when the app is newer than the account, else "accountbigger"
 * with msg when the account is newer, else "equal".</li>
 * <li>GetApkUpdateFile: the bytes of apk/&lt;connectsys&gt;.apk in the file folder.</li>
 * </ul>
 */
public final class LoginHandlers {
	/** table, local columns, the app's updatetag parameter (null: always in full). */
	private static final String[][] TABLES = {
			{ "t_sys_loginuser", "loginid, logincode, loginname, password, ismanager", null },
			{ "t_base_menu", "menuid, menuname", null },
			{ "t_base_menulimit", "loginid, menuid", null },
			{ "t_sys_serverconfig", "name, value", null },
			{ "t_base_ptype", "typeid, parid, sonnum, usercode, fullname, standard, type, barcode, unit1, unit2, unit3, "
					+ "unitrate1, unitrate2, preprice1, preprice2, preprice3, recprice, updatetag", "Ptype" },
			{ "t_base_btype", "typeid, parid, sonnum, usercode, fullname, bctype, telandaddress, person, ipreprice, "
					+ "artotal, aptotal, baidux, baiduy, updatetag", "Btype" },
			{ "t_base_employee", "typeid, parid, sonnum, usercode, fullname, dtypeid, updatetag", "Etype" },
			{ "t_base_stock", "typeid, parid, sonnum, usercode, fullname, updatetag", "Stock" },
			{ "t_base_department", "typeid, parid, sonnum, usercode, fullname, updatetag", "Department" },
			{ "t_base_atypecw", "typeid, parid, sonnum, usercode, fullname, iscash, updatetag", "Atypecw" },
	};

	private LoginHandlers() {
	}

	public static void register(ErpServer server) {
		try {
			server.db().execute("insert into t_sys_serverconfig(name, value) values('ApkVersion', "
					+ "(select value from t_sys_serverconfig where name = 'DBVersion'))");
			server.saveFile("apk/carsale.apk", "stand-in package of the van sales app\n".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.register("GetServerGUID", r -> Json.obj("guid", config(r, "ServerGUID")));
		server.register("GetDiffData", LoginHandlers::diffData);
		server.register("getversion", LoginHandlers::version);
		server.register("GetApkUpdateFile", r -> {
			String sys = r.param("connectsys", "carsale");
			File f = r.server().file("apk/" + sys + ".apk");
			if (!sys.matches("\\w+") || !f.isFile()) {
				throw new IOException("no package for " + sys);
			}
			return Files.readAllBytes(f.toPath());
		});
	}

	private static String config(Request r, String name) throws Exception {
		return r.string("select value from t_sys_serverconfig where name = ?", name);
	}

	private static Object diffData(Request r) throws Exception {
		JsonObject out = new JsonObject();
		boolean ptypeFull = false;
		boolean ptypeChanged = false;
		for (String[] t : TABLES) {
			String tag = t[2] == null ? "" : r.param(t[2]).trim();
			boolean full = tag.isEmpty();
			List<Map<String, Object>> rows = full ? r.query("select " + t[1] + " from " + t[0])
					: r.query("select " + t[1] + " from " + t[0] + " where updatetag > ?", Long.parseLong(tag));
			out.add(t[0], table(full, rows));
			if (t[0].equals("t_base_ptype")) {
				ptypeFull = full;
				ptypeChanged = !rows.isEmpty();
			}
		}
		long units = r.number("select count(*) from t_base_ptypeunit");
		if (ptypeFull || ptypeChanged || r.intParam("ptypeunitcount", -1) != units) {
			out.add("t_base_ptypeunit", table(true,
					r.query("select ptypeid, nunit, unit, unitrate, barcode from t_base_ptypeunit")));
		}
		return out;
	}

	private static JsonObject table(boolean full, List<Map<String, Object>> rows) {
		JsonArray array = new JsonArray();
		for (Map<String, Object> row : rows) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, Object> e : row.entrySet()) {
				o.add(e.getKey(), Json.value(e.getValue()));
			}
			array.add(o);
		}
		return Json.obj("full", full, "rows", array);
	}

	private static Object version(Request r) throws Exception {
		int mobile = r.intParam("version", 0);
		int apk = Integer.parseInt(config(r, "ApkVersion").trim());
		int account = Integer.parseInt(config(r, "DBVersion").trim());
		if (apk > mobile) {
			return Json.obj("version", "serverbigger");
		} else if (mobile > account) {
			return Json.obj("version", "mobilebigger");
		} else if (account > mobile) {
			return Json.obj("version", "accountbigger", "msg",
					"账套版本(" + account + ")高于手机版本(" + mobile + ")，请先在服务器上更新手机安装包");
		}
		return Json.obj("version", "equal");
	}
}
