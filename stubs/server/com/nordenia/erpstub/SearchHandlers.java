// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * FuncTypes of one area: draft, in-process, order and purchase searches, from billndx/billdly.
 * Every call takes param json with the conditions the screen sends; dates are yyyy-MM-dd (both ends
 * included), "" ids mean all, a class id takes what lies under it; paged like ReportHandlers
 * ("pageindex" rows already held, "pagesize"), every row carrying "recordcount", "sumqty" and
 * "sumtotal" of all rows.
 *
 * GetDraftBill (state 0), GetProcessBill (state 1), GetOrderBill (151/150, states 1 and 2): json
 * {begindate, enddate, vchtype (0 all), btypeid, ktypeid, number, summary (parts of the number or
 * summary)}; rows {vchcode, vchtype, number, date, btypeid, bfullname, kfullname, total, summary,
 * state}, newest first.
 *
 * GetPBuyReport (per product), GetVBuyReport (per vendor), GetBuyDetailReport (per bill row): json
 * {begindate, enddate, btypeid, ptypeid, ktypeid}; posted purchases (34) less purchase returns (6),
 * quantities in base units. Rows {ptypeid, pusercode, pfullname, unit1, qty, total}, {btypeid,
 * busercode, bfullname, qty, total} or {vchcode, vchtype, number, date, bfullname, pfullname, qty,
 * total}.
 */
public final class SearchHandlers {
	private static final String SIGN = "(case n.vchtype when 34 then 1 else -1 end)";

	private SearchHandlers() {
	}

	public static void register(ErpServer server) {
		server.register("GetDraftBill", bills("n.state = 0"));
		server.register("GetProcessBill", bills("n.state = 1"));
		server.register("GetOrderBill", bills("n.state in (1, 2) and n.vchtype in (151, 150)"));
		server.register("GetPBuyReport", buys("select d.ptypeid, p.usercode as pusercode, p.fullname as pfullname,"
				+ " p.unit1, round(total(" + SIGN + " * d.qty * d.unitrate), 4) as qty, round(total(" + SIGN
				+ " * d.total), 2) as total", " group by d.ptypeid order by p.usercode"));
		server.register("GetVBuyReport", buys("select n.btypeid, b.usercode as busercode, b.fullname as bfullname,"
				+ " round(total(" + SIGN + " * d.qty * d.unitrate), 4) as qty, round(total(" + SIGN
				+ " * d.total), 2) as total", " group by n.btypeid order by b.usercode"));
		server.register("GetBuyDetailReport", buys("select n.vchcode, n.vchtype, n.number, n.date, b.fullname as"
				+ " bfullname, p.fullname as pfullname, " + SIGN + " * d.qty * d.unitrate as qty, " + SIGN
				+ " * d.total as total", " order by n.date, n.vchcode, d.rowno"));
	}

	private static Handler bills(final String which) {
		return new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				JsonObject json = r.jsonObject("json");
				int vchtype = (int) num(Json.str(json, "vchtype"));
				String btypeid = Json.str(json, "btypeid");
				String ktypeid = Json.str(json, "ktypeid");
				List<Map<String, Object>> rows = r.query("select n.vchcode, n.vchtype, n.number, n.date, n.btypeid,"
						+ " b.fullname as bfullname, k.fullname as kfullname, n.total, n.summary, n.state from billndx n"
						+ " left join t_base_btype b on b.typeid = n.btypeid left join t_base_stock k on k.typeid = n.ktypeid"
						+ " where " + which + " and (? = 0 or n.vchtype = ?) and substr(n.date, 1, 10) between ? and ?"
						+ " and substr(coalesce(n.btypeid, ''), 1, length(?)) = ? and (? = '' or n.ktypeid = ?)"
						+ " and coalesce(n.number, '') like ? and coalesce(n.summary, '') like ?"
						+ " order by n.date desc, n.vchcode desc", vchtype, vchtype, Json.str(json, "begindate"),
						Json.str(json, "enddate"), btypeid, btypeid, ktypeid, ktypeid,
						"%" + Json.str(json, "number") + "%", "%" + Json.str(json, "summary") + "%");
				return page(rows, json);
			}
		};
	}

	private static Handler buys(final String select, final String tail) {
		return new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				JsonObject json = r.jsonObject("json");
				String btypeid = Json.str(json, "btypeid");
				String ptypeid = Json.str(json, "ptypeid");
				String ktypeid = Json.str(json, "ktypeid");
				List<Map<String, Object>> rows = r.query(select + " from billndx n join billdly d on d.vchcode = n.vchcode"
						+ " left join t_base_ptype p on p.typeid = d.ptypeid left join t_base_btype b on b.typeid = n.btypeid"
						+ " where n.state = 2 and n.vchtype in (34, 6) and substr(n.date, 1, 10) between ? and ?"
						+ " and substr(coalesce(n.btypeid, ''), 1, length(?)) = ? and substr(d.ptypeid, 1, length(?)) = ?"
						+ " and (? = '' or n.ktypeid = ?)" + tail, Json.str(json, "begindate"), Json.str(json, "enddate"),
						btypeid, btypeid, ptypeid, ptypeid, ktypeid, ktypeid);
				return page(rows, json);
			}
		};
	}

	/** The page asked for, each row with the count and the quantity and amount totals of all rows. */
	private static JsonArray page(List<Map<String, Object>> rows, JsonObject json) {
		double sumqty = 0, sumtotal = 0;
		for (Map<String, Object> row : rows) {
			sumqty += num(row.get("qty"));
			sumtotal += num(row.get("total"));
		}
		return ReportHandlers.page(rows, json, "sumqty", Math.round(sumqty * 10000) / 10000.0, "sumtotal",
				Math.round(sumtotal * 100) / 100.0);
	}

	private static double num(Object v) {
		try {
			return v == null ? 0 : Double.parseDouble(v.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
