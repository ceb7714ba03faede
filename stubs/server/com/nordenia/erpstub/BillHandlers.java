// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * FuncTypes of one area: bills: submit, list, get, and the order lines a sale is made from.
 * Bills go into billndx/billdly with the meanings in seed.sql (a row's total is its amount:
 * qty * price * discount for a product, the entered total for an account row; billndx.total is
 * their sum). The reports compute stock, receivables and accounts from these tables.
 *
 * SubmitBill: params ndx = one bill header as the app keeps it in dlyndx (vchtype, date yyyy-MM-dd,
 * btypeid, ktypeid, ktypeid2, etypeid, dtypeid, summary, comment, account, accounttotal,
 * wipezerototal, isar, userdefined01..03), detail = its rows as in bakdly (ptypeid, or atypeid for a
 * collection; qty, unit 1-3, price, discount, total, comment, ordervchcode and orderdlyorder when a
 * sale delivers a sale order row). Checks the bill, stores it with a new number, state 2 (posted),
 * or 1 when server config billaudit is '1', loginid = operatorid; a delivering sale row adds its
 * quantity (in the order row's unit) to the order row's delivered. Answer {code:0, msg, vchcode,
 * number, state}, or {code:-1, msg} when refused.
 *
 * GetBillList: params vchtype (comma-separated types), pageindex (rows to skip), pagesize. The
 * operator's bills of those types, newest first. Answer {recordcount, list:[{vchcode, vchtype,
 * number, date, btypeid, bfullname, total, accounttotal, state, summary}]}.
 *
 * GetBillDetail: params vchcode (isdraft is ignored: drafts and posted bills are read alike). Answer
 * {code:0, ndx:{billndx columns, bfullname, kfullname, kfullname2, efullname, afullname},
 * detail:[{ptypeid, pfullname, pusercode, unit1..3, unitrate1, unitrate2, atypeid, afullname,
 * ausercode, qty, unit, unitrate, price, discount, discountprice, total (qty * price; an account row's
 * amount), discounttotal (the amount), comment, dlyorder, orderdlyorder}]}, or {code:-1, msg}.
 *
 * GetOrderLines: param json = [{vchcode, dlyorder, qty}], rows of sale orders (151) and the
 * quantities to deliver now. Answer {code:0, ndx:{btypeid, bfullname} of the first order, detail:[
 * the order rows as in GetBillDetail with qty = the quantity asked, ordervchcode, orderdlyorder]},
 * or {code:-1, msg} when a row is not an order row.
 */
public final class BillHandlers {
	private static final int[] TYPES = { 151, 11, 45, 4, 21, 34, 6, 150 };

	private BillHandlers() {
	}

	public static void register(ErpServer server) {
		server.register("SubmitBill", new Handler() {
			@Override
			public Object handle(final Request r) throws Exception {
				return r.transaction(new Db.Work<Object>() {
					@Override
					public Object run() throws Exception {
						return submit(r);
					}
				});
			}
		});
		server.register("GetBillList", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				return list(r);
			}
		});
		server.register("GetBillDetail", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				Map<String, Object> ndx = r.one(NDX_SQL + " where n.vchcode = ?", r.intParam("vchcode", 0));
				if (ndx == null) {
					return Json.result(-1, "单据不存在");
				}
				JsonObject answer = Json.result(0, "");
				answer.add("ndx", Json.row(ndx));
				answer.add("detail", r.rows(DLY_SQL + " where d.vchcode = ? order by d.rowno", ndx.get("vchcode")));
				return answer;
			}
		});
		server.register("GetOrderLines", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				return orderLines(r);
			}
		});
	}

	private static final String NDX_SQL = "select n.*, b.fullname as bfullname, k.fullname as kfullname,"
			+ " k2.fullname as kfullname2, e.fullname as efullname, a.fullname as afullname from billndx n"
			+ " left join t_base_btype b on b.typeid = n.btypeid left join t_base_stock k on k.typeid = n.ktypeid"
			+ " left join t_base_stock k2 on k2.typeid = n.ktypeid2 left join t_base_employee e on e.typeid = n.etypeid"
			+ " left join t_base_atypecw a on a.typeid = n.account";

	private static final String DLY_SQL = "select d.ptypeid, p.fullname as pfullname, p.usercode as pusercode,"
			+ " p.unit1, p.unit2, p.unit3, coalesce(p.unitrate1, 1) as unitrate1, coalesce(p.unitrate2, 1) as unitrate2,"
			+ " d.atypeid, a.fullname as afullname, a.usercode as ausercode, d.qty, d.unit, d.unitrate, d.price,"
			+ " d.discount, d.discountprice, case when d.ptypeid <> '' then round(d.qty * d.price, 2) else d.total end"
			+ " as total, d.total as discounttotal, d.comment, d.dlyorder, d.orderdlyorder from billdly d"
			+ " left join t_base_ptype p on p.typeid = d.ptypeid left join t_base_atypecw a on a.typeid = d.atypeid";

	private static Object submit(Request r) throws Exception {
		JsonObject ndx = r.jsonObject("ndx");
		JsonArray detail = r.jsonArray("detail");
		int vchtype = (int) num(ndx, "vchtype");
		boolean known = false;
		for (int t : TYPES) {
			known |= t == vchtype;
		}
		if (!known) {
			return Json.result(-1, "不支持的单据类型");
		}
		String btypeid = Json.str(ndx, "btypeid");
		String ktypeid = Json.str(ndx, "ktypeid");
		String ktypeid2 = Json.str(ndx, "ktypeid2");
		String account = Json.str(ndx, "account");
		double accounttotal = num(ndx, "accounttotal");
		if (vchtype != 21 && !r.exists("select 1 from t_base_btype where typeid = ? and sonnum = 0", btypeid)) {
			return Json.result(-1, "请选择往来单位");
		}
		if (vchtype != 4 && !r.exists("select 1 from t_base_stock where typeid = ?", ktypeid)) {
			return Json.result(-1, "请选择仓库");
		}
		if (vchtype == 21 && (ktypeid2.equals(ktypeid) || !r.exists("select 1 from t_base_stock where typeid = ?", ktypeid2))) {
			return Json.result(-1, "调入仓库不对");
		}
		if (accounttotal != 0 && !r.exists("select 1 from t_base_atypecw where typeid = ?", account)) {
			return Json.result(-1, "请选择收付款账户");
		}
		if (detail.size() == 0) {
			return Json.result(-1, "单据没有明细");
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		double total = 0;
		for (JsonElement e : detail) {
			JsonObject d = e.getAsJsonObject();
			String ptypeid = Json.str(d, "ptypeid");
			String atypeid = Json.str(d, "atypeid");
			double qty = num(d, "qty");
			int unit = (int) num(d, "unit");
			double unitrate = 1;
			double price = num(d, "price");
			double discount = d.has("discount") ? num(d, "discount") : 1;
			double amount;
			if (vchtype == 4) {
				amount = round(num(d, "total"), 2);
				if (!r.exists("select 1 from t_base_atypecw where typeid = ?", atypeid) || amount == 0) {
					return Json.result(-1, "收款明细不对");
				}
				ptypeid = "";
				qty = 0;
				unit = 0;
				price = 0;
				discount = 1;
			} else {
				Map<String, Object> p = r.one("select unitrate1, unitrate2 from t_base_ptype where typeid = ? and sonnum = 0", ptypeid);
				if (p == null || qty == 0) {
					return Json.result(-1, "商品明细不对");
				}
				unit = unit == 2 || unit == 3 ? unit : 1;
				unitrate = unit == 1 ? 1 : ((Number) p.get(unit == 2 ? "unitrate1" : "unitrate2")).doubleValue();
				amount = round(qty * round(price * discount, 4), 2);
				atypeid = "";
			}
			total += amount;
			rows.add(new Object[] { ptypeid, atypeid, qty, unit, unitrate, price, discount, round(price * discount, 4),
					amount, Json.str(d, "comment"), (long) num(d, "ordervchcode"), (long) num(d, "orderdlyorder") });
		}
		String date = Json.str(ndx, "date");
		if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
			date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		}
		String operator = r.operatorId();
		String etypeid = Json.str(ndx, "etypeid");
		if (etypeid.isEmpty()) {
			etypeid = r.string("select etypeid from t_sys_loginuser where loginid = ?", operator);
		}
		String dtypeid = Json.str(ndx, "dtypeid");
		if (dtypeid.isEmpty()) {
			dtypeid = r.string("select dtypeid from t_base_employee where typeid = ?", etypeid);
		}
		long seq = r.number("select count(1) from billndx where vchtype = ? and date = ?", vchtype, date) + 1;
		String number = prefix(vchtype) + "-" + date.replace("-", "") + "-" + String.format("%04d", seq);
		int state = "1".equals(r.string("select value from t_sys_serverconfig where name = 'billaudit'")) ? 1 : 2;
		long vchcode = r.insert("insert into billndx (vchtype, number, date, btypeid, ktypeid, ktypeid2, etypeid, dtypeid,"
				+ " loginid, summary, comment, total, accounttotal, account, wipezerototal, isar, userdefined01,"
				+ " userdefined02, userdefined03, state, createtime) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				vchtype, number, date, vchtype == 21 ? "" : btypeid, vchtype == 4 ? "" : ktypeid,
				vchtype == 21 ? ktypeid2 : "", etypeid, dtypeid, operator, Json.str(ndx, "summary"),
				Json.str(ndx, "comment"), round(total, 2), accounttotal, accounttotal == 0 ? "" : account,
				num(ndx, "wipezerototal"), num(ndx, "isar") != 0 ? 1 : 0, Json.str(ndx, "userdefined01"),
				Json.str(ndx, "userdefined02"), Json.str(ndx, "userdefined03"), state,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		long dlyorder = r.number("select coalesce(max(dlyorder), 0) from billdly");
		int rowno = 0;
		for (Object[] row : rows) {
			long ordervchcode = (Long) row[10];
			long orderdlyorder = (Long) row[11];
			boolean delivers = vchtype == 11 && orderdlyorder > 0 && r.exists("select 1 from billndx n, billdly d"
					+ " where n.vchcode = ? and n.vchtype = 151 and d.vchcode = n.vchcode and d.dlyorder = ?",
					ordervchcode, orderdlyorder);
			r.execute("insert into billdly (vchcode, rowno, ptypeid, atypeid, qty, unit, unitrate, price, discount,"
					+ " discountprice, total, comment, dlyorder, orderdlyorder) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					vchcode, ++rowno, row[0], row[1], row[2], row[3], row[4], row[5], row[6], row[7], row[8], row[9],
					++dlyorder, delivers ? orderdlyorder : null);
			if (delivers) {
				r.execute("update billdly set delivered = delivered + ? / unitrate where vchcode = ? and dlyorder = ?",
						(Double) row[2] * (Double) row[4], ordervchcode, orderdlyorder);
			}
		}
		JsonObject answer = Json.result(0, "");
		answer.addProperty("vchcode", vchcode);
		answer.addProperty("number", number);
		answer.addProperty("state", state);
		return answer;
	}

	private static Object list(Request r) throws Exception {
		List<Object> args = new ArrayList<Object>();
		args.add(r.operatorId());
		StringBuilder marks = new StringBuilder();
		for (String s : r.param("vchtype").split(",")) {
			if (s.trim().matches("\\d+")) {
				marks.append(marks.length() == 0 ? "?" : ",?");
				args.add(Integer.valueOf(s.trim()));
			}
		}
		if (marks.length() == 0) {
			return Json.obj("recordcount", 0, "list", new JsonArray());
		}
		String where = " from billndx n left join t_base_btype b on b.typeid = n.btypeid where n.loginid = ? and n.vchtype in ("
				+ marks + ")";
		long count = r.number("select count(1)" + where, args.toArray());
		args.add(r.intParam("pagesize", 20));
		args.add(r.intParam("pageindex", 0));
		JsonArray list = r.rows("select n.vchcode, n.vchtype, n.number, n.date, n.btypeid, b.fullname as bfullname,"
				+ " n.total, n.accounttotal, n.state, n.summary" + where
				+ " order by n.date desc, n.vchcode desc limit ? offset ?", args.toArray());
		return Json.obj("recordcount", count, "list", list);
	}

	private static Object orderLines(Request r) throws Exception {
		JsonArray wanted = r.jsonArray("json");
		JsonArray detail = new JsonArray();
		JsonObject ndx = null;
		for (JsonElement e : wanted) {
			JsonObject w = e.getAsJsonObject();
			long vchcode = (long) num(w, "vchcode");
			Map<String, Object> order = r.one("select n.btypeid, b.fullname as bfullname from billndx n"
					+ " left join t_base_btype b on b.typeid = n.btypeid where n.vchcode = ? and n.vchtype = 151", vchcode);
			Map<String, Object> row = r.one(DLY_SQL + " where d.vchcode = ? and d.dlyorder = ?", vchcode,
					(long) num(w, "dlyorder"));
			if (order == null || row == null) {
				return Json.result(-1, "订单明细不存在");
			}
			if (ndx == null) {
				ndx = Json.row(order);
			}
			JsonObject line = Json.row(row);
			double qty = num(w, "qty");
			line.addProperty("qty", qty);
			line.addProperty("total", round(qty * ((Number) row.get("price")).doubleValue(), 2));
			line.addProperty("discounttotal", round(qty * ((Number) row.get("discountprice")).doubleValue(), 2));
			line.addProperty("ordervchcode", vchcode);
			line.addProperty("orderdlyorder", ((Number) row.get("dlyorder")).longValue());
			detail.add(line);
		}
		if (ndx == null) {
			return Json.result(-1, "没有选择订单明细");
		}
		JsonObject answer = Json.result(0, "");
		answer.add("ndx", ndx);
		answer.add("detail", detail);
		return answer;
	}

	private static String prefix(int vchtype) {
		switch (vchtype) {
		case 151:
			return "XSDD";
		case 11:
			return "XSD";
		case 45:
			return "XSTH";
		case 4:
			return "SKD";
		case 21:
			return "DBD";
		case 34:
			return "JHD";
		case 6:
			return "JHTH";
		default:
			return "CGDD";
		}
	}

	private static double num(JsonObject o, String name) {
		try {
			return Double.parseDouble(Json.str(o, name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double round(double value, int digits) {
		return new java.math.BigDecimal(String.valueOf(value)).setScale(digits, java.math.RoundingMode.HALF_UP).doubleValue();
	}
}
