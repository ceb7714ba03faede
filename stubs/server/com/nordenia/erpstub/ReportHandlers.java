// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * FuncTypes of one area: sales, receivable, cash and bank, stock reports. Every figure is an
 * opening balance (t_base_atypecw.total, t_base_btype.artotal/preartotal, goodsstocks) plus the
 * effects of the bills in billndx/billdly (state 2 posted; state 1 too where the screen asks for
 * unaudited bills), by the posting rules in seed.sql. Class ids grow 5 characters per level (root
 * "00000"); a class row sums the leaves under it. Paged answers take "pageindex" as the number of
 * rows the screen already holds and "pagesize"; every row carries the count of all rows
 * ("recordcount") and the totals of all rows.
 */
public final class ReportHandlers {
	private static final String ROOT = "00000";

	private ReportHandlers() {
	}

	public static void register(ErpServer server) {
		server.register("GetCashAndBank", new Handler() {
			@Override
			public Object handle(Request request) throws Exception {
				return cashAndBank(request);
			}
		});
		server.register("GetAR", new Handler() {
			@Override
			public Object handle(Request request) throws Exception {
				return receivables(request);
			}
		});
		server.register("GetPtypeSale", new Handler() {
			@Override
			public Object handle(Request request) throws Exception {
				return sales(request, true);
			}
		});
		server.register("GetCtypeSale", new Handler() {
			@Override
			public Object handle(Request request) throws Exception {
				return sales(request, false);
			}
		});
		server.register("GetStockReport", new Handler() {
			@Override
			public Object handle(Request request) throws Exception {
				return stock(request);
			}
		});
		server.register("GetStockDistribute", new Handler() {
			@Override
			public Object handle(Request request) throws Exception {
				return stockDistribute(request);
			}
		});
	}

	/** json {"accounte": include bills waiting for audit}: every account with its balance. */
	private static JsonArray cashAndBank(Request request) throws Exception {
		JsonObject json = request.jsonObject("json");
		String states = "true".equals(Json.str(json, "accounte")) ? "(1, 2)" : "(2)";
		Map<String, Double> moves = sums(request.query(
				"select account k, total(case when vchtype in (11, 6) then accounttotal else -accounttotal end) v"
						+ " from billndx where state in " + states + " and vchtype in (11, 45, 34, 6) group by account"
						+ " union all select d.atypeid k, total(d.total) v from billndx n join billdly d on d.vchcode = n.vchcode"
						+ " where n.state in " + states + " and n.vchtype = 4 group by d.atypeid"));
		JsonArray answer = new JsonArray();
		for (Map<String, Object> a : request.query("select typeid, usercode, fullname, total from t_base_atypecw"
				+ " where sonnum = 0 order by usercode")) {
			String id = (String) a.get("typeid");
			answer.add(Json.obj("atypeid", id, "ausercode", a.get("usercode"), "afullname", a.get("fullname"),
					"total", round(num(a.get("total")) + get(moves, id))));
		}
		return answer;
	}

	/**
	 * json {"btypeid", "displayzero", "pagesize", "pageindex"}: the customers (or classes) under
	 * btypeid ("" for the root), or the customer itself when btypeid is one, with receivable and
	 * advance received; rows with both zero only when displayzero.
	 */
	private static JsonArray receivables(Request request) throws Exception {
		JsonObject json = request.jsonObject("json");
		Map<String, Double> ar = sums(request.query(
				"select btypeid k, total(case vchtype when 11 then total - accounttotal else accounttotal - total end) v from billndx"
						+ " where state = 2 and vchtype in (11, 45) group by btypeid"
						+ " union all select n.btypeid k, -total(d.total) v from billndx n join billdly d on d.vchcode = n.vchcode"
						+ " where n.state = 2 and n.vchtype = 4 group by n.btypeid"));
		List<Map<String, Object>> leaves = request.query(
				"select typeid, artotal, preartotal from t_base_btype where bctype = 0 and sonnum = 0");
		Map<String, double[]> leafValues = new HashMap<String, double[]>();
		for (Map<String, Object> leaf : leaves) {
			String id = (String) leaf.get("typeid");
			leafValues.put(id, new double[] { num(leaf.get("artotal")) + get(ar, id), num(leaf.get("preartotal")) });
		}
		String btypeid = Json.str(json, "btypeid");
		List<Map<String, Object>> nodes = request.query("select typeid, usercode, fullname, sonnum from t_base_btype"
				+ " where bctype = 0 and typeid = ? and sonnum = 0", btypeid);
		if (nodes.isEmpty()) {
			nodes = request.query("select typeid, usercode, fullname, sonnum from t_base_btype"
					+ " where bctype = 0 and parid = ? order by usercode", btypeid.isEmpty() ? ROOT : btypeid);
		}
		boolean displayzero = "true".equals(Json.str(json, "displayzero"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		double artotaltotal = 0, preartotaltotal = 0;
		for (Map<String, Object> node : nodes) {
			double[] v = under(leafValues, (String) node.get("typeid"), 2);
			if (!displayzero && round(v[0]) == 0 && round(v[1]) == 0) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("btypeid", node.get("typeid"));
			row.put("busercode", node.get("usercode"));
			row.put("bfullname", node.get("fullname"));
			row.put("sonnum", node.get("sonnum"));
			row.put("artotal", round(v[0]));
			row.put("preartotal", round(v[1]));
			rows.add(row);
			artotaltotal += v[0];
			preartotaltotal += v[1];
		}
		return page(rows, json, "artotaltotal", round(artotaltotal), "preartotaltotal", round(preartotaltotal));
	}

	/**
	 * json {"begindate", "enddate", "ctypeid", "ptypeid", "ktypeid", "parid", "pagesize",
	 * "pageindex"}: posted sales less sale returns in the dates (yyyy-MM-dd, both ends included) for
	 * the customer, product (a class takes what lies under it) and warehouse chosen, per product
	 * (byProduct) or customer at the class level parid; rows without sales are left out.
	 */
	private static JsonArray sales(Request request, boolean byProduct) throws Exception {
		JsonObject json = request.jsonObject("json");
		String ctypeid = Json.str(json, "ctypeid");
		String ptypeid = Json.str(json, "ptypeid");
		String ktypeid = Json.str(json, "ktypeid");
		List<Map<String, Object>> lines = request.query("select " + (byProduct ? "d.ptypeid" : "n.btypeid")
				+ " k, total(case n.vchtype when 11 then d.qty * d.unitrate else -d.qty * d.unitrate end) qty,"
				+ " total(case n.vchtype when 11 then d.total else -d.total end) total"
				+ " from billndx n join billdly d on d.vchcode = n.vchcode"
				+ " where n.state = 2 and n.vchtype in (11, 45) and substr(n.date, 1, 10) between ? and ?"
				+ " and substr(n.btypeid, 1, length(?)) = ? and substr(d.ptypeid, 1, length(?)) = ?"
				+ " and (? = '' or n.ktypeid = ?) group by k",
				Json.str(json, "begindate"), Json.str(json, "enddate"), ctypeid, ctypeid, ptypeid, ptypeid, ktypeid,
				ktypeid);
		Map<String, double[]> leafValues = new HashMap<String, double[]>();
		for (Map<String, Object> line : lines) {
			leafValues.put((String) line.get("k"), new double[] { num(line.get("qty")), num(line.get("total")), 1 });
		}
		String parid = Json.str(json, "parid");
		List<Map<String, Object>> nodes = request.query("select typeid, usercode, fullname, sonnum from "
				+ (byProduct ? "t_base_ptype where" : "t_base_btype where bctype = 0 and")
				+ " parid = ? order by usercode", parid.isEmpty() ? ROOT : parid);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		double sumqty = 0, sumtotal = 0;
		for (Map<String, Object> node : nodes) {
			double[] v = under(leafValues, (String) node.get("typeid"), 3);
			if (v[2] == 0) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("typeid", node.get("typeid"));
			row.put("usercode", node.get("usercode"));
			row.put("fullname", node.get("fullname"));
			row.put("sonnum", node.get("sonnum"));
			row.put("qty", round(v[0]));
			row.put("total", round(v[1]));
			rows.add(row);
			sumqty += v[0];
			sumtotal += v[1];
		}
		return page(rows, json, "sumqty", round(sumqty), "sumtotal", round(sumtotal));
	}

	/**
	 * json {"ktypeid", "ptypeid", "showzero", "querystr", "parid", "pagesize", "pageindex"}: stock
	 * of the warehouse (all when "") per product, valued at the latest purchase price. With a
	 * product (or class) chosen or a keyword (name, code or barcode) the matching products are
	 * listed; else the products and classes at the class level parid. Zero rows only when showzero.
	 */
	private static JsonArray stock(Request request) throws Exception {
		JsonObject json = request.jsonObject("json");
		Map<String, double[]> leafValues = new HashMap<String, double[]>();
		for (Map<String, Object> p : products(request, json)) {
			String id = (String) p.get("typeid");
			double qty = stockOf(request, Json.str(json, "ktypeid"), id);
			leafValues.put(id, new double[] { qty, qty * num(p.get("recprice")) });
		}
		List<Map<String, Object>> nodes;
		if (Json.str(json, "ptypeid").isEmpty() && Json.str(json, "querystr").isEmpty()) {
			String parid = Json.str(json, "parid");
			nodes = request.query("select * from t_base_ptype where parid = ? order by usercode",
					parid.isEmpty() ? ROOT : parid);
		} else {
			nodes = products(request, json);
		}
		boolean showzero = "true".equals(Json.str(json, "showzero"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		double sumqty = 0, sumtotal = 0;
		for (Map<String, Object> node : nodes) {
			double[] v = under(leafValues, (String) node.get("typeid"), 2);
			if (!showzero && round(v[0]) == 0) {
				continue;
			}
			boolean leaf = num(node.get("sonnum")) == 0;
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("ptypeid", node.get("typeid"));
			row.put("pusercode", node.get("usercode"));
			row.put("pfullname", node.get("fullname"));
			row.put("sonnum", node.get("sonnum"));
			row.put("unit1", leaf ? node.get("unit1") : "");
			row.put("qty", round(v[0]));
			row.put("price", leaf ? node.get("recprice") : "");
			row.put("total", round(v[1]));
			rows.add(row);
			sumqty += v[0];
			sumtotal += v[1];
		}
		return page(rows, json, "sumqty", round(sumqty), "sumtotal", round(sumtotal));
	}

	/** The same conditions as GetStockReport: one row per warehouse and matching product. */
	private static JsonArray stockDistribute(Request request) throws Exception {
		JsonObject json = request.jsonObject("json");
		String ktypeid = Json.str(json, "ktypeid");
		boolean showzero = "true".equals(Json.str(json, "showzero"));
		List<Map<String, Object>> products = products(request, json);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		double sumqty = 0, sumtotal = 0;
		for (Map<String, Object> k : request.query("select typeid, usercode, fullname from t_base_stock"
				+ " where sonnum = 0 and (? = '' or typeid = ?) order by usercode", ktypeid, ktypeid)) {
			for (Map<String, Object> p : products) {
				double qty = stockOf(request, (String) k.get("typeid"), (String) p.get("typeid"));
				if (!showzero && round(qty) == 0) {
					continue;
				}
				double total = qty * num(p.get("recprice"));
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("ktypeid", k.get("typeid"));
				row.put("kfullname", k.get("fullname"));
				row.put("ptypeid", p.get("typeid"));
				row.put("pusercode", p.get("usercode"));
				row.put("pfullname", p.get("fullname"));
				row.put("unit1", p.get("unit1"));
				row.put("qty", round(qty));
				row.put("total", round(total));
				rows.add(row);
				sumqty += qty;
				sumtotal += total;
			}
		}
		return page(rows, json, "sumqty", round(sumqty), "sumtotal", round(sumtotal));
	}

	/** The products (leaves) under the chosen product or class, or matching the keyword. */
	private static List<Map<String, Object>> products(Request request, JsonObject json) throws Exception {
		String ptypeid = Json.str(json, "ptypeid");
		String like = "%" + Json.str(json, "querystr").trim() + "%";
		return request.query("select * from t_base_ptype where sonnum = 0 and substr(typeid, 1, length(?)) = ?"
				+ " and (? <> '' or fullname like ? or usercode like ? or barcode like ?) order by usercode",
				ptypeid, ptypeid, ptypeid, like, like, like);
	}

	/** Opening stock plus posted moves, in base units, of a product in a warehouse (all when ""). */
	private static double stockOf(Request request, String ktypeid, String ptypeid) throws Exception {
		return request.decimal("select total(q) from ("
				+ "select ktypeid k, qty q from goodsstocks where ptypeid = ?"
				+ " union all select n.ktypeid k, case when n.vchtype in (45, 34) then 1 else -1 end * d.qty * d.unitrate q"
				+ " from billndx n join billdly d on d.vchcode = n.vchcode"
				+ " where n.state = 2 and n.vchtype in (11, 45, 34, 6, 21) and d.ptypeid = ?"
				+ " union all select n.ktypeid2 k, d.qty * d.unitrate q from billndx n join billdly d on d.vchcode = n.vchcode"
				+ " where n.state = 2 and n.vchtype = 21 and d.ptypeid = ?"
				+ ") where ? = '' or k = ?", ptypeid, ptypeid, ptypeid, ktypeid, ktypeid);
	}

	/**
	 * Slot by slot (the first width), the sums of the values of the leaves whose id starts with
	 * typeid: a class sums the leaves under it, a leaf is its own. A slot holding 1 per leaf
	 * counts them.
	 */
	private static double[] under(Map<String, double[]> leafValues, String typeid, int width) {
		double[] sum = new double[width];
		for (Map.Entry<String, double[]> e : leafValues.entrySet()) {
			if (e.getKey() != null && e.getKey().startsWith(typeid)) {
				for (int i = 0; i < width && i < e.getValue().length; i++) {
					sum[i] += e.getValue()[i];
				}
			}
		}
		return sum;
	}

	/** The rows from pageindex on (at most pagesize), each with recordcount and the totals given. */
	static JsonArray page(List<Map<String, Object>> rows, JsonObject json, Object... totals) {
		int from = (int) num(Json.str(json, "pageindex"));
		int size = (int) num(Json.str(json, "pagesize"));
		int to = size > 0 ? Math.min(rows.size(), from + size) : rows.size();
		JsonArray answer = new JsonArray();
		for (int i = Math.max(from, 0); i < to; i++) {
			JsonObject o = Json.row(rows.get(i));
			o.add("recordcount", Json.value(rows.size()));
			for (int t = 0; t < totals.length; t += 2) {
				o.add((String) totals[t], Json.value(totals[t + 1]));
			}
			answer.add(o);
		}
		return answer;
	}

	private static Map<String, Double> sums(List<Map<String, Object>> rows) {
		Map<String, Double> sums = new HashMap<String, Double>();
		for (Map<String, Object> r : rows) {
			String k = String.valueOf(r.get("k"));
			sums.put(k, get(sums, k) + num(r.get("v")));
		}
		return sums;
	}

	private static double get(Map<String, Double> map, String key) {
		Double v = map.get(key);
		return v == null ? 0 : v;
	}

	private static double num(Object v) {
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return v == null ? 0 : Double.parseDouble(v.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
