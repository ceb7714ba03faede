/*
 * Caches one wrapper per local database: the system database and one database per server GUID,
 * named guid + ".db". A database's tables are created on its first open by running the statements
 * from a raw resource script. The version stays at 1 and onUpgrade is empty, so an existing file
 * keeps the schema it was created with. Instances are shared until freeDBInstance closes them, and
 * every query helper closes its cursor.
 */
package com.nordenia.wlbmiddleware.database;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

/**
 * 本地数据库:系统库(服务器列表)和每个服务器GUID一个的账套库
 */
public class SQLiteTemplate {

	/**
	 * index is the row's 0-based cursor position.
	 */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int index);
	}

	private static final int VERSION = 1;
	private static SQLiteTemplate sysInstance;
	private static final Map<String, SQLiteTemplate> instances = new HashMap<String, SQLiteTemplate>();

	private final SQLiteOpenHelper helper;

	private SQLiteTemplate(final Context context, String name, final int schema) {
		// The helper opens lazily: onCreate runs on the first getWritableDatabase call, not here.
		helper = new SQLiteOpenHelper(context, name, null, VERSION) {
			@Override
			public void onCreate(SQLiteDatabase database) {
				for (String sql : readSchema(context, schema)) {
					database.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			}
		};
	}

	private static List<String> readSchema(Context context, int schema) {
		List<String> list = new ArrayList<String>();
		try {
			InputStream in = context.getResources().openRawResource(schema);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// Drops whole-line "--" comments, then splits only where ';' ends a line. "create
			// table t(a);\ncreate index i on t(a);\n" gives two statements, while a ';' in
			// mid-line does not split.
			String text = out.toString("UTF-8").replaceAll("(?m)^\\s*--.*$", "");
			for (String sql : text.split(";\\s*\n")) {
				if (sql.trim().length() > 0) {
					list.add(sql.trim());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return list;
	}

	private static Context context() {
		return WlbMiddlewareApplication.getInstance();
	}

	/** 当前登录服务器的账套库;未选服务器时为null */
	public static SQLiteTemplate getDBInstance() {
		return getDBInstance(WlbMiddlewareApplication.CURRSERVERGUID);
	}

	public static SQLiteTemplate getDBInstance(String guid) {
		return getDBInstance(context(), guid);
	}

	public static synchronized SQLiteTemplate getDBInstance(Context context, String guid) {
		// A null or empty GUID gives null, so getDBInstance() returns null before a server is
		// chosen.
		if (TextUtils.isEmpty(guid)) {
			return null;
		}
		SQLiteTemplate template = instances.get(guid);
		if (template == null) {
			// The application context is stored so the cached helper does not keep a screen alive.
			template = new SQLiteTemplate(context.getApplicationContext(), guid + ".db", R.raw.local_schema);
			instances.put(guid, template);
		}
		return template;
	}

	/** 系统库:服务器列表 */
	public static synchronized SQLiteTemplate getSysDBInstance() {
		if (sysInstance == null) {
			// The name is fixed on the first call. A later change to TEXT_SYSDB takes effect only
			// after freeDBInstance.
			String name = WlbMiddlewareApplication.TEXT_SYSDB == null ? Constants.TEXT_SYSDB
					: WlbMiddlewareApplication.TEXT_SYSDB;
			sysInstance = new SQLiteTemplate(context(), name + ".db", R.raw.sys_schema);
		}
		return sysInstance;
	}

	/**
	 * Ignores its argument and returns the shared system database.
	 */
	public static SQLiteTemplate getSysDBInstancetemp(Context context) {
		return getSysDBInstance();
	}

	/** 关闭并释放所有打开的库 */
	public static synchronized void freeDBInstance() {
		for (SQLiteTemplate template : instances.values()) {
			// Closing a helper closes its database. SQLiteDatabase objects obtained earlier
			// through getDatabase become unusable, and the next getDBInstance call builds a fresh
			// wrapper.
			template.helper.close();
		}
		instances.clear();
		if (sysInstance != null) {
			sysInstance.helper.close();
			sysInstance = null;
		}
	}

	public SQLiteDatabase getDatabase() {
		// Opens the database on the first call, creating the file and running its schema if
		// needed.
		return helper.getWritableDatabase();
	}

	public void execSQL(String sql) {
		getDatabase().execSQL(sql);
	}

	public long insert(String table, ContentValues values) {
		return getDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		return getDatabase().update(table, values, where, args);
	}

	/** 第一行第一列的文本;无行或空值时为"" */
	public String getStringFromSQL(String sql, String[] args) {
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			// A SQL NULL in the first cell gives "", just as no rows does.
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getString(0);
			}
			return "";
		} finally {
			cursor.close();
		}
	}

	/** 第一行第一列的整数;无行或空值时为0 */
	public int getIntFromSQL(String sql, String[] args) {
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			// No rows gives 0.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** 第一行第一列为true或非0时为真 */
	public boolean getBooleanFromSQL(String sql, String[] args) {
		String value = getStringFromSQL(sql, args);
		// "true", "TRUE", "1" and "-3" give true; "false", "", "0", "1.0" and "yes" give false.
		return "true".equalsIgnoreCase(value) || (value.matches("-?\\d+") && Long.parseLong(value) != 0);
	}

	public boolean isExistsBySQL(String sql, String[] args) {
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			// True when the query returns at least one row.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public <T> ArrayList<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** 第一行;无行时为null */
	public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
		Cursor cursor = getDatabase().rawQuery(sql, args);
		try {
			// Maps only the first row; any further rows are ignored.
			return cursor.moveToFirst() ? rowMapper.mapRow(cursor, 0) : null;
		} finally {
			cursor.close();
		}
	}
}
