// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * FuncTypes of one area: sale by order near the customer, and bill audit.
 *
 * Customers are the leaf customers of t_base_btype; "near" ones have coordinates (baidux =
 * longitude, baiduy = latitude) within server config ctypegpsrange metres (haversine) of the
 * longitude/latitude sent. An open order is a posted sale order (151, state 2) with an open line
 * (qty - delivered > 0, both in the line's unit); SubmitBill adds a delivering sale's rows to
 * delivered.
 *
 * getsalebyorderlisttype: longitude, latitude. {type: nodata | onectype | morectype} by the number
 * of near customers.
 *
 * getctypelist: longitude, latitude, querystr, pagesize, pageindex (offset), isfirstload. Customers
 * whose name or code holds querystr, only near ones when isfirstload is 1, nearest first:
 * [{fullname, usercode, typeid, recordcount, address}].
 *
 * getctypeartotallist: json {btype:[typeids]}. [{typeid, artotal (receivable), preartotal}].
 *
 * getctypeandorderinfo: the customer ctypeid, or when empty the customers as getctypelist finds
 * them; nodata / morectype when not exactly one, else {type:onectype, ctypeid, cfullname, address,
 * ndxlist:[{vchcode, number, date, summary, dlylist}]}: its open orders, oldest first, ndxpagesize
 * from pageindex, each with its first dlypagesize open lines as getsaleorderptypelist gives them.
 *
 * getsaleorderptypelist: vchcode, pagesize, pageindex (offset). The order's open lines:
 * [{dlyorder, qty, untoqty, comment, pusercode, pfullname, recordcount (open lines of the order)}].
 *
 * getbillauditingcount: {billqty: bills waiting for audit (state 1)}. getbillauditinglist: those
 * bills [{vchcode, vchtype, number, date, bfullname, total, loginname}]. auditbill: vchcodes
 * (comma-separated), pass 1 = audited (state 2), else rejected (state 0; a rejected sale no longer
 * delivers its order lines). {code:0, msg, count (bills changed)}.
 */
public final class SaleByOrderHandlers {
	private static final String OPEN = "d.qty - d.delivered > 0.00001";

	private SaleByOrderHandlers() {
	}

	public static void register(ErpServer server) {
		server.register("getsalebyorderlisttype", r -> Json.obj("type", type(customers(r, true).size())));
		server.register("getctypelist", SaleByOrderHandlers::ctypeList);
		server.register("getctypeartotallist", SaleByOrderHandlers::arTotals);
		server.register("getctypeandorderinfo", SaleByOrderHandlers::ctypeAndOrders);
		server.register("getsaleorderptypelist", r -> lines(r, r.intParam("vchcode", 0), r.intParam("pagesize", 10),
				r.intParam("pageindex", 0)));
		server.register("getbillauditingcount",
				r -> Json.obj("billqty", String.valueOf(r.number("select count(1) from billndx where state = 1"))));
		server.register("getbillauditinglist", r -> r.rows("select n.vchcode, n.vchtype, n.number, n.date,"
				+ " b.fullname as bfullname, n.total, u.loginname from billndx n left join t_base_btype b on b.typeid = n.btypeid"
				+ " left join t_sys_loginuser u on u.loginid = n.loginid where n.state = 1 order by n.date, n.vchcode"));
		server.register("auditbill", r -> r.transaction(() -> audit(r)));
	}

	private static String type(int customers) {
		return customers == 0 ? "nodata" : customers == 1 ? "onectype" : "morectype";
	}

	/** Leaf customers whose name or code holds querystr (only near ones when near), nearest first. */
	private static List<Map<String, Object>> customers(Request r, boolean near) throws Exception {
		double lon = r.doubleParam("longitude", Double.NaN);
		double lat = r.doubleParam("latitude", Double.NaN);
		double range = r.decimal("select value from t_sys_serverconfig where name = 'ctypegpsrange'");
		String like = "%" + r.param("querystr").trim() + "%";
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : r.query("select typeid, usercode, fullname, address, baidux, baiduy from t_base_btype"
				+ " where bctype = 0 and sonnum = 0 and (fullname like ? or usercode like ?) order by usercode", like, like)) {
			double d = distance(lon, lat, c.remove("baidux"), c.remove("baiduy"));
			if (!near || d <= range) {
				c.put("distance", d);
				found.add(c);
			}
		}
		found.sort(Comparator.comparingDouble(c -> (Double) c.get("distance")));
		for (Map<String, Object> c : found) {
			c.remove("distance");
		}
		return found;
	}

	/** Metres between the point and a customer's coordinates; infinite when either is unknown. */
	private static double distance(double lon, double lat, Object cx, Object cy) {
		double lon2, lat2;
		try {
			lon2 = Double.parseDouble(String.valueOf(cx));
			lat2 = Double.parseDouble(String.valueOf(cy));
		} catch (NumberFormatException e) {
			return Double.POSITIVE_INFINITY;
		}
		if (Double.isNaN(lon) || Double.isNaN(lat)) {
			return Double.POSITIVE_INFINITY;
		}
		double dLat = Math.toRadians(lat2 - lat);
		double dLon = Math.toRadians(lon2 - lon);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static Object ctypeList(Request r) throws Exception {
		List<Map<String, Object>> found = customers(r, "1".equals(r.param("isfirstload")));
		int from = Math.min(r.intParam("pageindex", 0), found.size());
		JsonArray answer = new JsonArray();
		for (Map<String, Object> c : found.subList(from, Math.min(found.size(), from + r.intParam("pagesize", 20)))) {
			c.put("recordcount", found.size());
			answer.add(Json.row(c));
		}
		return answer;
	}

	private static Object arTotals(Request r) throws Exception {
		JsonArray answer = new JsonArray();
		JsonElement ids = r.jsonObject("json").get("btype");
		if (ids != null && ids.isJsonArray()) {
			for (JsonElement id : ids.getAsJsonArray()) {
				String typeid = id.getAsString();
				answer.add(Json.obj("typeid", typeid, "artotal", CustomerHandlers.money(CustomerHandlers.receivable(r, typeid, null)),
						"preartotal", r.decimal("select preartotal from t_base_btype where typeid = ?", typeid)));
			}
		}
		return answer;
	}

	private static Object ctypeAndOrders(Request r) throws Exception {
		String ctypeid = r.param("ctypeid");
		List<Map<String, Object>> found = ctypeid.isEmpty() ? customers(r, "1".equals(r.param("isfirstload")))
				: r.query("select typeid, fullname, address from t_base_btype where typeid = ? and bctype = 0 and sonnum = 0", ctypeid);
		if (found.size() != 1) {
			return Json.obj("type", type(found.size()));
		}
		Map<String, Object> c = found.get(0);
		JsonArray ndxlist = r.rows("select n.vchcode, n.number, n.date, n.summary from billndx n where n.vchtype = 151"
				+ " and n.state = 2 and n.btypeid = ? and exists (select 1 from billdly d where d.vchcode = n.vchcode and " + OPEN
				+ ") order by n.date, n.vchcode limit ? offset ?", c.get("typeid"), r.intParam("ndxpagesize", 20),
				r.intParam("pageindex", 0));
		for (JsonElement e : ndxlist) {
			JsonObject ndx = e.getAsJsonObject();
			ndx.add("dlylist", lines(r, ndx.get("vchcode").getAsLong(), r.intParam("dlypagesize", 10), 0));
		}
		return Json.obj("type", "onectype", "ctypeid", c.get("typeid"), "cfullname", c.get("fullname"), "address",
				c.get("address") == null ? "" : c.get("address"), "ndxlist", ndxlist);
	}

	private static JsonArray lines(Request r, long vchcode, int size, int offset) throws Exception {
		long count = r.number("select count(1) from billdly d where d.vchcode = ? and " + OPEN, vchcode);
		JsonArray rows = r.rows("select d.dlyorder, d.qty, round(d.qty - d.delivered, 4) as untoqty, d.comment,"
				+ " p.usercode as pusercode, p.fullname as pfullname from billdly d left join t_base_ptype p on p.typeid = d.ptypeid"
				+ " where d.vchcode = ? and " + OPEN + " order by d.rowno limit ? offset ?", vchcode, size, offset);
		for (JsonElement e : rows) {
			e.getAsJsonObject().addProperty("recordcount", count);
		}
		return rows;
	}

	private static Object audit(Request r) throws Exception {
		boolean pass = "1".equals(r.param("pass"));
		int count = 0;
		for (String s : r.param("vchcodes").split(",")) {
			if (!s.trim().matches("\\d+")) {
				continue;
			}
			long vchcode = Long.parseLong(s.trim());
			if (r.execute("update billndx set state = ?, auditor = ? where vchcode = ? and state = 1", pass ? 2 : 0,
					r.operatorId(), vchcode) == 0) {
				continue;
			}
			count++;
			if (!pass) {
				r.execute("update billdly set delivered = delivered - (select sum(s.qty * s.unitrate) from billdly s"
						+ " where s.vchcode = ? and s.orderdlyorder = billdly.dlyorder) / unitrate where dlyorder in"
						+ " (select orderdlyorder from billdly where vchcode = ?)", vchcode, vchcode);
			}
		}
		return Json.obj("code", 0, "msg", "", "count", count);
	}
}
