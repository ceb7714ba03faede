// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/** Answer building with Gson. */
public final class Json {
	/** Writes nulls and leaves characters such as = and &lt; unescaped. */
	public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private Json() {
	}

	/** Query rows as an array of objects, see {@link #row(Map)}. */
	public static JsonArray rows(List<Map<String, Object>> rows) {
		JsonArray array = new JsonArray();
		if (rows != null) {
			for (Map<String, Object> r : rows) {
				array.add(row(r));
			}
		}
		return array;
	}

	/** One query row as an object; SQL NULL becomes "" (the app reads fields with getString). */
	public static JsonObject row(Map<String, Object> row) {
		JsonObject o = new JsonObject();
		if (row != null) {
			for (Map.Entry<String, Object> e : row.entrySet()) {
				o.add(e.getKey(), e.getValue() == null ? new JsonPrimitive("") : value(e.getValue()));
			}
		}
		return o;
	}

	/** A Java value as JSON: numbers, strings, booleans, JsonElements, maps, lists; null as JSON null. */
	public static JsonElement value(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		}
		if (v instanceof JsonElement) {
			return (JsonElement) v;
		}
		if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return new JsonPrimitive(String.valueOf(d));
			}
			if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				// 12.0 is written 12
				return new JsonPrimitive(Long.valueOf((long) d));
			}
			return new JsonPrimitive(Double.valueOf(d));
		}
		if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		}
		if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		}
		if (v instanceof String || v instanceof Character) {
			return new JsonPrimitive(v.toString());
		}
		if (v instanceof byte[]) {
			return new JsonPrimitive(new String((byte[]) v, java.nio.charset.StandardCharsets.UTF_8));
		}
		return GSON.toJsonTree(v);
	}

	/** An object from name/value pairs: obj("code", 0, "msg", ""). */
	public static JsonObject obj(Object... namesAndValues) {
		if (namesAndValues.length % 2 != 0) {
			throw new IllegalArgumentException("obj needs name/value pairs");
		}
		JsonObject o = new JsonObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			o.add(String.valueOf(namesAndValues[i]), value(namesAndValues[i + 1]));
		}
		return o;
	}

	/** An array of the values. */
	public static JsonArray arr(Object... values) {
		JsonArray a = new JsonArray();
		for (Object v : values) {
			a.add(value(v));
		}
		return a;
	}

	/** {"code":code,"msg":msg}. */
	public static JsonObject result(int code, String msg) {
		return obj("code", code, "msg", msg == null ? "" : msg);
	}

	/** Parses JSON text (lenient); JSON null for blank text. */
	public static JsonElement parse(String text) {
		if (text == null || text.trim().isEmpty()) {
			return JsonNull.INSTANCE;
		}
		return JsonParser.parseString(text);
	}

	/** A member of an object as text: "" when absent or null, numbers without a trailing .0. */
	public static String str(JsonObject o, String name) {
		if (o == null || !o.has(name) || o.get(name).isJsonNull()) {
			return "";
		}
		JsonElement e = o.get(name);
		if (e.isJsonPrimitive()) {
			return e.getAsString();
		}
		return e.toString();
	}

	/** JSON text of the element. */
	public static String text(JsonElement e) {
		return GSON.toJson(e);
	}
}
