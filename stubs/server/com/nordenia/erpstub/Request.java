// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One call of the app: its parameters (query string, url-encoded or multipart body), uploaded
 * files, the operator, and the server with JDBC helpers.
 */
public class Request {
	private final ErpServer server;
	private final String method;
	private final String path;
	private final Map<String, List<String>> values;
	private final Map<String, String> params;
	private final List<UploadedFile> fileList;
	private final Map<String, UploadedFile> files;
	private final Map<String, String> headers;

	public Request(ErpServer server, String method, String path, Map<String, List<String>> values,
			List<UploadedFile> fileList, Map<String, String> headers) {
		this.server = server;
		this.method = method;
		this.path = path;
		this.values = Collections.unmodifiableMap(new LinkedHashMap<String, List<String>>(values));
		Map<String, String> first = new LinkedHashMap<String, String>();
		for (Map.Entry<String, List<String>> e : values.entrySet()) {
			first.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
		}
		this.params = Collections.unmodifiableMap(first);
		this.fileList = Collections.unmodifiableList(new ArrayList<UploadedFile>(fileList));
		Map<String, UploadedFile> byName = new LinkedHashMap<String, UploadedFile>();
		for (UploadedFile f : fileList) {
			if (!byName.containsKey(f.getFieldName())) {
				byName.put(f.getFieldName(), f);
			}
		}
		this.files = Collections.unmodifiableMap(byName);
		this.headers = Collections.unmodifiableMap(new LinkedHashMap<String, String>(headers));
	}

	// ---- parameters ----

	/** The parameter's (first) value, "" when absent. */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** The parameter's value, or def when absent or blank. */
	public String param(String name, String def) {
		String v = params.get(name);
		return v == null || v.trim().isEmpty() ? def : v;
	}

	/** The parameter as an int; def when absent or not a number. */
	public int intParam(String name, int def) {
		try {
			return (int) Double.parseDouble(param(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The parameter as a double; def when absent or not a number. */
	public double doubleParam(String name, double def) {
		try {
			return Double.parseDouble(param(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** True when the request carries the parameter (even empty). */
	public boolean has(String name) {
		return params.containsKey(name);
	}

	/** Every parameter with its first value, in the order sent. */
	public Map<String, String> params() {
		return params;
	}

	/** All values of a parameter sent more than once; empty when absent. */
	public List<String> values(String name) {
		List<String> v = values.get(name);
		return v == null ? Collections.<String>emptyList() : v;
	}

	/** The parameter parsed as JSON (JSON null when absent or blank). */
	public JsonElement json(String name) {
		return Json.parse(param(name));
	}

	/** The parameter parsed as a JSON object; an empty object when absent, blank or not an object. */
	public JsonObject jsonObject(String name) {
		JsonElement e = json(name);
		return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	/** The parameter parsed as a JSON array; an empty array when absent, blank or not an array. */
	public JsonArray jsonArray(String name) {
		JsonElement e = json(name);
		return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** The FuncType parameter. */
	public String funcType() {
		return param("FuncType");
	}

	/** The operatorid parameter: the logged-in operator's loginid ("" before login). */
	public String operatorId() {
		return param("operatorid");
	}

	// ---- uploads ----

	/** Uploaded files by form field name (the first when a name repeats). */
	public Map<String, UploadedFile> files() {
		return files;
	}

	/** Every uploaded file in the order sent. */
	public List<UploadedFile> fileList() {
		return fileList;
	}

	/** The uploaded file of the field, or null. */
	public UploadedFile file(String fieldName) {
		return files.get(fieldName);
	}

	// ---- request line and headers ----

	public String method() {
		return method;
	}

	public String path() {
		return path;
	}

	/** A request header (name in lower case), "" when absent. */
	public String header(String name) {
		String v = headers.get(name.toLowerCase(java.util.Locale.ROOT));
		return v == null ? "" : v;
	}

	// ---- server and data ----

	public ErpServer server() {
		return server;
	}

	public Db db() {
		return server.db();
	}

	/** The server's folder of uploaded and served files. */
	public File fileDir() {
		return server.getFileDir();
	}

	/** See {@link Db#query(String, Object...)}. */
	public List<Map<String, Object>> query(String sql, Object... args) throws SQLException {
		return server.db().query(sql, args);
	}

	/** See {@link Db#one(String, Object...)}. */
	public Map<String, Object> one(String sql, Object... args) throws SQLException {
		return server.db().one(sql, args);
	}

	/** See {@link Db#scalar(String, Object...)}. */
	public Object scalar(String sql, Object... args) throws SQLException {
		return server.db().scalar(sql, args);
	}

	/** See {@link Db#string(String, Object...)}. */
	public String string(String sql, Object... args) throws SQLException {
		return server.db().string(sql, args);
	}

	/** See {@link Db#number(String, Object...)}. */
	public long number(String sql, Object... args) throws SQLException {
		return server.db().number(sql, args);
	}

	/** See {@link Db#decimal(String, Object...)}. */
	public double decimal(String sql, Object... args) throws SQLException {
		return server.db().decimal(sql, args);
	}

	/** See {@link Db#exists(String, Object...)}. */
	public boolean exists(String sql, Object... args) throws SQLException {
		return server.db().exists(sql, args);
	}

	/** See {@link Db#execute(String, Object...)}. */
	public int execute(String sql, Object... args) throws SQLException {
		return server.db().execute(sql, args);
	}

	/** See {@link Db#insert(String, Object...)}. */
	public long insert(String sql, Object... args) throws SQLException {
		return server.db().insert(sql, args);
	}

	/** See {@link Db#transaction(Db.Work)}. */
	public <T> T transaction(Db.Work<T> work) throws Exception {
		return server.db().transaction(work);
	}

	/** Query rows as a JSON array of objects. */
	public JsonArray rows(String sql, Object... args) throws SQLException {
		return Json.rows(query(sql, args));
	}

	@Override
	public String toString() {
		return method + " " + path + " " + params + (fileList.isEmpty() ? "" : " files " + fileList);
	}
}
