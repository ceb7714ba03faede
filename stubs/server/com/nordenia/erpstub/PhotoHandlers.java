// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * FuncTypes of one area: display, competing-product and managed photos.
 * <ul>
 * <li>SubmitExhibit / SubmitCompete: a zip (field file) of photos and a JSON array (field json)
 * of rows {loginid, btypeid, details, picname, date, mobileno, baidux, baiduy, address}; every
 * row's picname must be in the zip. The photos go to photos/exhibit/ or photos/compete/ in the
 * file folder, the rows to t_store_photo. Answer {code} (0 stored, 1 refused, nothing kept).</li>
 * <li>submitphotograph: the same with one row carrying picnames (comma list, each in the zip)
 * and graphtyperec (a type of t_photographtype); photos to photos/photograph/, the row to
 * t_photograph.</li>
 * <li>getphotographtypelist: querystr (part of the name), pagesize, pageindex (rows already
 * loaded); [{rec, name}].</li>
 * <li>getphotographlist, the photo search: json {begindate, enddate (yyyy-MM-dd), userrec (the
 * operator's loginid), btypeid, graphtyperec (0 all)}, refreshtype ("0" rows newer than rec,
 * "1" older; rec -1 the newest), pagecount; the t_photograph rows, newest first.</li>
 * </ul>
 */
public final class PhotoHandlers {
	static final String EXHIBIT_DIR = "photos/exhibit/";
	static final String COMPETE_DIR = "photos/compete/";
	static final String PHOTOGRAPH_DIR = "photos/photograph/";

	private static final String TABLES = "create table t_store_photo (rec integer primary key autoincrement,"
			+ " kind text, loginid text, btypeid text, details text, picpath text, picname text, date text,"
			+ " mobileno text, baidux text, baiduy text, address text);"
			+ "create table t_photographtype (rec integer primary key, name text);"
			+ "insert into t_photographtype (rec, name) values (1, '门头照'), (2, '货架陈列'), (3, '堆头'),"
			+ " (4, '海报物料'), (5, '竞品陈列');"
			+ "create table t_photograph (rec integer primary key autoincrement, loginid text, btypeid text,"
			+ " details text, picpath text, picnames text, date text, mobileno text, baidux text, baiduy text,"
			+ " address text, graphtyperec integer);";

	private PhotoHandlers() {
	}

	public static void register(ErpServer server) {
		try {
			server.db().script(TABLES);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		server.register("SubmitExhibit", r -> submitStorePhotos(r, "exhibit", EXHIBIT_DIR));
		server.register("SubmitCompete", r -> submitStorePhotos(r, "compete", COMPETE_DIR));
		server.register("submitphotograph", PhotoHandlers::submitPhotograph);
		server.register("getphotographtypelist", r -> r.rows(
				"select rec, name from t_photographtype where name like ? order by rec limit ? offset ?",
				"%" + r.param("querystr") + "%", r.intParam("pagesize", 20), r.intParam("pageindex", 0)));
		server.register("getphotographlist", PhotoHandlers::searchPhotographs);
	}

	private static Object submitStorePhotos(Request r, String kind, String dir) throws Exception {
		Map<String, byte[]> photos = photos(r);
		JsonArray rows = r.jsonArray("json");
		if (photos == null || rows.size() == 0) {
			return Json.result(1, "没有照片或记录");
		}
		for (JsonElement e : rows) {
			String name = Json.str(e.getAsJsonObject(), "picname");
			if (!photos.containsKey(name)) {
				return Json.result(1, "缺少照片 " + name);
			}
		}
		r.transaction(() -> {
			for (JsonElement e : rows) {
				JsonObject row = e.getAsJsonObject();
				String name = Json.str(row, "picname");
				r.server().saveFile(dir + name, photos.get(name));
				r.insert("insert into t_store_photo (kind, loginid, btypeid, details, picpath, picname, date,"
						+ " mobileno, baidux, baiduy, address) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", kind,
						Json.str(row, "loginid"), Json.str(row, "btypeid"), Json.str(row, "details"), dir, name,
						Json.str(row, "date"), Json.str(row, "mobileno"), Json.str(row, "baidux"),
						Json.str(row, "baiduy"), Json.str(row, "address"));
			}
			return null;
		});
		return Json.result(0, "");
	}

	private static Object submitPhotograph(Request r) throws Exception {
		Map<String, byte[]> photos = photos(r);
		JsonArray rows = r.jsonArray("json");
		if (photos == null || rows.size() != 1) {
			return Json.result(1, "没有照片或记录");
		}
		JsonObject row = rows.get(0).getAsJsonObject();
		String picnames = Json.str(row, "picnames");
		List<String> names = new ArrayList<String>();
		for (String name : picnames.split(",")) {
			if (!photos.containsKey(name)) {
				return Json.result(1, "缺少照片 " + name);
			}
			names.add(name);
		}
		String type = Json.str(row, "graphtyperec");
		if (!r.exists("select 1 from t_photographtype where rec = ?", type)) {
			return Json.result(1, "照片类型不存在");
		}
		r.transaction(() -> {
			for (String name : names) {
				r.server().saveFile(PHOTOGRAPH_DIR + name, photos.get(name));
			}
			r.insert("insert into t_photograph (loginid, btypeid, details, picpath, picnames, date, mobileno,"
					+ " baidux, baiduy, address, graphtyperec) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					Json.str(row, "loginid"), Json.str(row, "btypeid"), Json.str(row, "details"), PHOTOGRAPH_DIR,
					picnames, Json.str(row, "date"), Json.str(row, "mobileno"), Json.str(row, "baidux"),
					Json.str(row, "baiduy"), Json.str(row, "address"), Integer.valueOf(type));
			return null;
		});
		return Json.result(0, "");
	}

	private static Object searchPhotographs(Request r) throws SQLException {
		JsonObject q = r.jsonObject("json");
		StringBuilder sql = new StringBuilder("select p.rec, u.logincode as usercode, u.loginname as fullname,"
				+ " b.usercode as cusercode, b.fullname as cfullname, p.date as picdate, p.address, p.mobileno,"
				+ " p.details as comment, p.picpath, p.picnames as picname, p.baidux as x, p.baiduy as y, p.picnames,"
				+ " t.name as graphtypename from t_photograph p left join t_sys_loginuser u on u.loginid = p.loginid"
				+ " left join t_base_btype b on b.typeid = p.btypeid"
				+ " left join t_photographtype t on t.rec = p.graphtyperec where 1 = 1");
		List<Object> args = new ArrayList<Object>();
		where(sql, args, " and substr(p.date, 1, 10) >= ?", Json.str(q, "begindate"));
		where(sql, args, " and substr(p.date, 1, 10) <= ?", Json.str(q, "enddate"));
		where(sql, args, " and p.loginid = ?", Json.str(q, "userrec"));
		where(sql, args, " and p.btypeid = ?", Json.str(q, "btypeid"));
		if (!Json.str(q, "graphtyperec").isEmpty() && !"0".equals(Json.str(q, "graphtyperec"))) {
			where(sql, args, " and p.graphtyperec = ?", Json.str(q, "graphtyperec"));
		}
		int rec = r.intParam("rec", -1);
		if (rec != -1) {
			where(sql, args, "0".equals(r.param("refreshtype")) ? " and p.rec > ?" : " and p.rec < ?", rec);
		}
		sql.append(" order by p.rec desc limit ?");
		args.add(r.intParam("pagecount", 10));
		JsonArray rows = r.rows(sql.toString(), args.toArray());
		for (JsonElement e : rows) {
			JsonObject row = e.getAsJsonObject();
			row.addProperty("picname", Json.str(row, "picnames").split(",")[0]);
		}
		return rows;
	}

	private static void where(StringBuilder sql, List<Object> args, String clause, Object value) {
		if (!String.valueOf(value).trim().isEmpty()) {
			sql.append(clause);
			args.add(value);
		}
	}

	/** The photos in the uploaded zip (field file) by name; null when no zip came. */
	private static Map<String, byte[]> photos(Request r) throws IOException {
		UploadedFile zip = r.file("file");
		if (zip == null) {
			return null;
		}
		Map<String, byte[]> photos = new LinkedHashMap<String, byte[]>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.getBytes()));
		try {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				String name = entry.getName();
				photos.put(name.substring(name.lastIndexOf('/') + 1), out.toByteArray());
			}
		} finally {
			in.close();
		}
		return photos;
	}
}
