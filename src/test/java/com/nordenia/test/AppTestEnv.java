package com.nordenia.test;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import com.nordenia.erpstub.ErpServer;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

/**
 * Test support: the ERP server stand-in on a free port, a session on it, and waiting for
 * background work while the main looper runs.
 */
public final class AppTestEnv {

	private static final String[] BASE_TABLES = { "t_sys_loginuser", "t_sys_serverconfig", "t_base_menu",
			"t_base_menulimit", "t_base_ptype", "t_base_ptypeunit", "t_base_btype", "t_base_employee", "t_base_stock",
			"t_base_department", "t_base_atypecw" };

	private AppTestEnv() {
	}

	/** A fresh server stand-in; the app's server settings point at it. */
	public static ErpServer startServer() {
		ErpServer server = new ErpServer(0);
		server.start();
		SQLiteTemplate.freeDBInstance();
		WlbMiddlewareApplication.SERVERADDRESS = "127.0.0.1";
		WlbMiddlewareApplication.SERVERPORT = String.valueOf(server.getPort());
		WlbMiddlewareApplication.SAVE_FILENAME = "saveFileNamecarsale";
		return server;
	}

	/**
	 * A session of loginid on the server: the local account database holds the server's base
	 * data (copied directly, standing in for the download) and the session statics are set.
	 */
	public static SQLiteTemplate login(ErpServer server, String loginid) throws Exception {
		String guid = server.db().string("select value from t_sys_serverconfig where name = 'ServerGUID'");
		SQLiteTemplate.getSysDBInstance().getDatabase().execSQL(
				"insert into t_sys_serverlist(name, address, port, guid, current) values(?, ?, ?, ?, 1)",
				new Object[] { "测试账套", "127.0.0.1", String.valueOf(server.getPort()), guid });
		SQLiteTemplate db = SQLiteTemplate.getDBInstance(guid);
		for (String table : BASE_TABLES) {
			copyTable(server, db, table);
		}
		Map<String, Object> user = server.db().one("select * from t_sys_loginuser where loginid = ?", loginid);
		WlbMiddlewareApplication.CURRSERVERGUID = guid;
		WlbMiddlewareApplication.SERVERNAME = "测试账套";
		WlbMiddlewareApplication.OPERATORID = loginid;
		Constants.OPERATORID = loginid;
		WlbMiddlewareApplication.LOGINNAME = String.valueOf(user.get("loginname"));
		WlbMiddlewareApplication.LOGINCODE = String.valueOf(user.get("logincode"));
		WlbMiddlewareApplication.ISMANAGER = "1".equals(String.valueOf(user.get("ismanager")));
		return db;
	}

	private static void copyTable(ErpServer server, SQLiteTemplate db, String table) throws Exception {
		Cursor cursor = db.getDatabase().rawQuery("pragma table_info(" + table + ")", null);
		java.util.Set<String> columns = new java.util.HashSet<String>();
		while (cursor.moveToNext()) {
			columns.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		db.getDatabase().delete(table, null, null);
		List<Map<String, Object>> rows = server.db().query("select * from " + table);
		for (Map<String, Object> row : rows) {
			ContentValues values = new ContentValues();
			for (Map.Entry<String, Object> e : row.entrySet()) {
				if (columns.contains(e.getKey())) {
					values.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
				}
			}
			db.insert(table, values);
		}
	}

	/** Runs the main looper until the condition holds (background HTTP calls finish meanwhile). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}
}
