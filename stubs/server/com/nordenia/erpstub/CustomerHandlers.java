// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * FuncTypes of one area: customer management and product search.
 * Receivables: the customer's opening artotal plus its posted bills (seed.sql's rules: sale 11
 * +total, sale return 45 -total, collection 4 -each row's total). Stock: goodsstocks plus the
 * posted bills' quantities in base units. Product pictures: table ptypepic, files under
 * Pics/PTypeImages/ in the file folder.
 */
public final class CustomerHandlers {
	private CustomerHandlers() {
	}

	/** Posted receivable change of a bill n (alias of billndx). */
	private static final String AR_CHANGE = "(case n.vchtype when 11 then n.total - n.accounttotal when 45 then n.accounttotal - n.total "
			+ "when 4 then -(select coalesce(sum(d.total), 0) from billdly d where d.vchcode = n.vchcode) else 0 end)";

	private static final String PIC_DIR = "Pics/PTypeImages/";

	public static void register(ErpServer server) {
		try {
			server.db().script("create table ptypepic (ptypeid text not null, picno integer not null, picname text not null);"
					+ "insert into ptypepic (ptypeid, picno, picname) values"
					+ " ('0000100001', 1, '0000100001_1.png'), ('0000100001', 2, '0000100001_2.png'),"
					+ " ('0000100003', 1, '0000100003_1.png'),"
					+ " ('0000200001', 1, '0000200001_1.png'), ('0000200001', 2, '0000200001_2.png'),"
					+ " ('0000200001', 3, '0000200001_3.png');");
			int shade = 0;
			for (Map<String, Object> r : server.db().query("select picname from ptypepic order by ptypeid, picno")) {
				server.saveFile(PIC_DIR + r.get("picname"), png(40 + 30 * shade, 120, 200 - 25 * shade++));
			}
		} catch (Exception e) {
			throw new IllegalStateException("customer area: " + e, e);
		}
		server.register("getctypesearch", CustomerHandlers::ctypeSearch);
		server.register("getctypeinfo", CustomerHandlers::ctypeInfo);
		server.register("modifyctypeaddress", CustomerHandlers::modifyAddress);
		server.register("getaraccountcheck", CustomerHandlers::arAccountCheck);
		server.register("getaraccountdetails", CustomerHandlers::arAccountDetails);
		server.register("getctypesalelist", CustomerHandlers::ctypeSaleList);
		server.register("getbaseclassinfolist", CustomerHandlers::baseClassInfoList);
		server.register("GetCurrentQty", CustomerHandlers::currentQty);
		server.register("GetPTypePic", CustomerHandlers::ptypePic);
	}

	// ---- customers ----

	/** Customer list: json {searchstr, category, date, begindate, enddate, pageindex, pagesize}. */
	private static Object ctypeSearch(Request r) throws Exception {
		JsonObject q = r.jsonObject("json");
		String[] period = period(q);
		String like = "%" + Json.str(q, "searchstr").trim() + "%";
		String category = Json.str(q, "category");
		String cls = category.isEmpty() || category.equals("00000") ? "" : category;
		String where = " from t_base_btype b where b.bctype = 0 and b.sonnum = 0 and b.typeid like ? and (b.fullname like ?"
				+ " or b.usercode like ? or b.person like ? or b.tel like ? or b.mobile like ?)";
		long count = r.number("select count(1)" + where, cls + "%", like, like, like, like, like);
		String sales = " from billndx n where n.state = 2 and n.btypeid = b.typeid and n.vchtype in (11, 45)"
				+ " and n.date between ? and ?";
		List<Map<String, Object>> rows = r.query("select b.fullname as cfullname, b.typeid as ctypeid,"
				+ " b.artotal + (select coalesce(sum(" + AR_CHANGE + "), 0) from billndx n where n.state = 2"
				+ " and n.btypeid = b.typeid) as artotal, b.preartotal,"
				+ " (select count(1)" + sales + ") as salecount,"
				+ " (select coalesce(sum(case n.vchtype when 11 then n.total else -n.total end), 0)" + sales
				+ ") as saletotal" + where + " order by b.usercode limit ? offset ?",
				period[0], period[1], period[0], period[1], cls + "%", like, like, like, like, like,
				intOf(q, "pagesize", 20), intOf(q, "pageindex", 0));
		JsonArray detail = new JsonArray();
		for (Map<String, Object> row : rows) {
			row.put("artotal", money(row.get("artotal")));
			row.put("saletotal", money(row.get("saletotal")));
			detail.add(Json.row(row));
		}
		return Json.obj("code", 0, "msg", "", "json", Json.obj("recordcount", count, "detail", detail));
	}

	/** One customer, or with isclient "0" one vendor (artotal then holds the payable): json {isclient, typeid}. */
	private static Object ctypeInfo(Request r) throws Exception {
		String typeid = Json.str(r.jsonObject("json"), "typeid");
		boolean vendor = "0".equals(Json.str(r.jsonObject("json"), "isclient"));
		Map<String, Object> b = r.one("select b.*, coalesce(p.fullname, '') as cpartype from t_base_btype b"
				+ " left join t_base_btype p on p.typeid = b.parid where b.typeid = ? and b.bctype = ? and b.sonnum = 0",
				typeid, vendor ? 1 : 0);
		if (b == null) {
			return Json.result(-1, vendor ? "供应商不存在" : "客户不存在");
		}
		String[] prices = { "", "批发价", "零售价", "特价" };
		int ipre = ((Number) b.get("ipreprice")).intValue();
		JsonObject c = Json.obj("fullname", b.get("fullname"), "usercode", b.get("usercode"), "contact", b.get("person"),
				"tel", b.get("tel"), "mobile", b.get("mobile"), "fax", "", "email", "", "address", b.get("address"),
				"openingbank", "", "bankaccount", "", "taxnumber", "", "comment", b.get("comment"), "settlename", "",
				"upperlimit", "", "cpartype", b.get("cpartype"), "ipreprice", ipre >= 1 && ipre <= 3 ? prices[ipre] : "",
				"artotal", text(vendor ? payable(r, typeid) : receivable(r, typeid, null)),
				"preartotal", text(vendor ? 0 : ((Number) b.get("preartotal")).doubleValue()));
		for (String k : c.keySet().toArray(new String[0])) {
			if (c.get(k).isJsonNull()) {
				c.addProperty(k, "");
			}
		}
		return Json.obj("code", 0, "msg", "", "json", c);
	}

	/** New address from the device's location: ctypeid, address, longitude, latitude. */
	private static Object modifyAddress(Request r) throws Exception {
		String id = r.param("ctypeid");
		int n = r.execute("update t_base_btype set address = ?, baidux = ?, baiduy = ?,"
				+ " telandaddress = trim(coalesce(tel, '') || ' ' || ?), updatetag = updatetag + 1"
				+ " where typeid = ? and bctype = 0 and sonnum = 0",
				r.param("address"), r.param("longitude"), r.param("latitude"), r.param("address"), id);
		if (n == 0) {
			// ChooseBillWithCtype shows "message", this area's screens "msg"
			return Json.obj("code", -1, "msg", "客户不存在", "message", "客户不存在");
		}
		return Json.obj("code", 0, "msg", "", "updatetag", r.number("select updatetag from t_base_btype where typeid = ?", id));
	}

	/** A vendor's payable: opening aptotal plus posted purchases, less returns, unpaid parts only. */
	private static double payable(Request r, String btypeid) throws Exception {
		return r.decimal("select aptotal from t_base_btype where typeid = ?", btypeid)
				+ r.decimal("select coalesce(sum(case n.vchtype when 34 then n.total - n.accounttotal"
						+ " else n.accounttotal - n.total end), 0) from billndx n where n.state = 2 and n.btypeid = ?"
						+ " and n.vchtype in (34, 6)", btypeid);
	}

	/** The customer's receivable: opening plus posted bills dated before the date (all when null). */
	static double receivable(Request r, String btypeid, String before) throws Exception {
		return r.decimal("select artotal from t_base_btype where typeid = ?", btypeid)
				+ r.decimal("select coalesce(sum(" + AR_CHANGE + "), 0) from billndx n where n.state = 2 and n.btypeid = ?"
						+ " and n.date < ?", btypeid, before == null ? "9999-12-31" : before);
	}

	/** Statement of one period: json {btypeid, begindate, enddate}, pageindex (row offset), pagesize. */
	private static Object arAccountCheck(Request r) throws Exception {
		JsonObject q = r.jsonObject("json");
		String id = Json.str(q, "btypeid");
		String begin = Json.str(q, "begindate");
		String end = Json.str(q, "enddate");
		String rows = "select n.vchcode, n.vchtype, n.number, n.date, case when " + AR_CHANGE + " > 0 then "
				+ AR_CHANGE + " else 0 end as atotal, case when " + AR_CHANGE + " < 0 then -" + AR_CHANGE
				+ " else 0 end as dtotal from billndx n where n.state = 2 and n.btypeid = ? and n.vchtype in (11, 45, 4)"
				+ " and n.date between ? and ?";
		Map<String, Object> sum = r.one("select count(1) as c, coalesce(sum(atotal), 0) as a, coalesce(sum(dtotal), 0) as d"
				+ " from (" + rows + ")", id, begin, end);
		double opening = receivable(r, id, begin);
		double add = ((Number) sum.get("a")).doubleValue();
		double reduce = ((Number) sum.get("d")).doubleValue();
		JsonArray list = new JsonArray();
		for (Map<String, Object> row : r.query(rows + " order by n.date, n.vchcode limit ? offset ?", id, begin, end,
				r.intParam("pagesize", 20), r.intParam("pageindex", 0))) {
			int type = ((Number) row.get("vchtype")).intValue();
			list.add(Json.obj("vchcode", row.get("vchcode"), "vchtype", type, "vchname", vchname(type),
					"date", row.get("date"), "number", row.get("number"),
					"atotal", text(((Number) row.get("atotal")).doubleValue()),
					"dtotal", text(((Number) row.get("dtotal")).doubleValue())));
		}
		return Json.obj("recordcount", String.valueOf(sum.get("c")), "beginbalance", text(opening),
				"addtotal", text(add), "reducetotal", text(reduce), "endbalance", text(opening + add - reduce), "list", list);
	}

	/** One bill as a message bill: json {vchcode, vchtype}; ndx lines and paged dly rows. */
	private static Object arAccountDetails(Request r) throws Exception {
		JsonObject q = r.jsonObject("json");
		Map<String, Object> n = r.one("select n.*, coalesce(b.fullname, '') as bname, coalesce(e.fullname, '') as ename,"
				+ " coalesce(k.fullname, '') as kname from billndx n left join t_base_btype b on b.typeid = n.btypeid"
				+ " left join t_base_employee e on e.typeid = n.etypeid left join t_base_stock k on k.typeid = n.ktypeid"
				+ " where n.vchcode = ? and n.vchtype = ? and n.state = 2", Json.str(q, "vchcode"), Json.str(q, "vchtype"));
		if (n == null) {
			return Json.result(-1, "单据不存在");
		}
		int type = ((Number) n.get("vchtype")).intValue();
		boolean collection = type == 4;
		double amount = collection ? r.decimal("select coalesce(sum(total), 0) from billdly where vchcode = ?",
				n.get("vchcode")) : ((Number) n.get("total")).doubleValue();
		JsonArray ndx = Json.arr(
				Json.arr(item("单号：" + n.get("number"), "blue", "bold"), item("日期：" + n.get("date"), "default", "default")),
				item("客户：" + n.get("bname"), "default", "default"),
				Json.arr(item("经手人：" + n.get("ename"), "default", "default"),
						item(collection ? "" : "仓库：" + n.get("kname"), "default", "default")),
				Json.arr(item((collection ? "收款金额：" : "金额：") + text(amount), "blue", "bold"),
						item(collection ? "" : "收款：" + text(((Number) n.get("accounttotal")).doubleValue()), "default", "default")),
				item("摘要：" + str(n.get("summary")), "default", "default"));
		String from = collection
				? " from billdly d left join t_base_atypecw a on a.typeid = d.atypeid where d.vchcode = ?"
				: " from billdly d left join t_base_ptype p on p.typeid = d.ptypeid left join t_base_ptypeunit u"
						+ " on u.ptypeid = d.ptypeid and u.nunit = d.unit where d.vchcode = ?";
		String cols = collection ? "coalesce(a.fullname, '') as name, d.total, d.comment"
				: "coalesce(p.fullname, '') as name, coalesce(p.standard, '') as standard, d.qty, coalesce(u.unit, '') as unit,"
						+ " d.discountprice, d.price, d.total";
		JsonArray dly = new JsonArray();
		for (Map<String, Object> d : r.query("select " + cols + from + " order by d.rowno limit ? offset ?",
				n.get("vchcode"), r.intParam("pagesize", 20), r.intParam("pageindex", 0))) {
			JsonObject name = item(str(d.get("name")), "default", "bold");
			JsonObject total = item("金额：" + text(((Number) d.get("total")).doubleValue()), "blue", "bold");
			if (collection) {
				dly.add(Json.arr(Json.arr(name, total), item(str(d.get("comment")), "default", "default")));
			} else {
				double price = ((Number) d.get("discountprice")).doubleValue();
				dly.add(Json.arr(Json.arr(name, total), Json.arr(
						item("数量：" + plain(((Number) d.get("qty")).doubleValue()) + d.get("unit"), "default", "default"),
						item("单价：" + text(price != 0 ? price : ((Number) d.get("price")).doubleValue()), "default", "default")),
						item(str(d.get("standard")), "default", "default")));
			}
		}
		return Json.obj("code", 0, "msg", "", "ndx", ndx, "dlytotalcount",
				r.number("select count(1) from billdly where vchcode = ?", n.get("vchcode")), "dly", dly);
	}

	/** The customer's sales and returns of the period: json as the search sends it plus bctypeid. */
	private static Object ctypeSaleList(Request r) throws Exception {
		JsonObject q = r.jsonObject("json");
		String[] period = period(q);
		String where = " from billndx n where n.state = 2 and n.btypeid = ? and n.vchtype in (11, 45) and n.date between ? and ?";
		String id = Json.str(q, "bctypeid");
		JsonArray detail = new JsonArray();
		for (Map<String, Object> n : r.query("select n.vchcode, n.vchtype, n.number, n.date, n.total" + where
				+ " order by n.date desc, n.vchcode desc limit ? offset ?", id, period[0], period[1],
				intOf(q, "pagesize", 20), intOf(q, "pageindex", 0))) {
			int type = ((Number) n.get("vchtype")).intValue();
			int sign = type == 45 ? -1 : 1;
			JsonArray rows = new JsonArray();
			for (Map<String, Object> d : r.query("select coalesce(p.fullname, '') as pfullname, coalesce(p.standard, '')"
					+ " as standard, d.qty, coalesce(u.unit, '') as unit, d.discountprice, d.total from billdly d"
					+ " left join t_base_ptype p on p.typeid = d.ptypeid left join t_base_ptypeunit u on u.ptypeid = d.ptypeid"
					+ " and u.nunit = d.unit where d.vchcode = ? order by d.rowno", n.get("vchcode"))) {
				rows.add(Json.obj("pfullname", d.get("pfullname"), "standard", d.get("standard"),
						"qty", plain(sign * ((Number) d.get("qty")).doubleValue()), "unit", d.get("unit"),
						"price", text(((Number) d.get("discountprice")).doubleValue()),
						"total", text(sign * ((Number) d.get("total")).doubleValue())));
			}
			detail.add(Json.obj("vchcode", n.get("vchcode"), "vchtype", type, "vchname", vchname(type),
					"number", n.get("number"), "date", n.get("date"),
					"total", text(sign * ((Number) n.get("total")).doubleValue()), "dly", rows));
		}
		return Json.obj("code", 0, "msg", "", "json", Json.obj("recordcount",
				r.number("select count(1)" + where, id, period[0], period[1]), "detail", detail));
	}

	/**
	 * Classes under a parent: json {basetype, containlastgrade, parid, pageindex, pagesize}; with
	 * containlastgrade "false" only classes (sonnum &gt; 0) are listed.
	 */
	private static Object baseClassInfoList(Request r) throws Exception {
		JsonObject q = r.jsonObject("json");
		String basetype = Json.str(q, "basetype");
		String table;
		String filter = "";
		if (basetype.equals("ptype")) {
			table = "t_base_ptype";
		} else if (basetype.equals("ctype") || basetype.equals("btype")) {
			table = "t_base_btype";
			filter = basetype.equals("ctype") ? " and bctype = 0" : " and bctype = 1";
		} else if (basetype.equals("etype")) {
			table = "t_base_employee";
		} else if (basetype.equals("ktype")) {
			table = "t_base_stock";
		} else if (basetype.equals("dtype")) {
			table = "t_base_department";
		} else {
			return Json.obj("code", -1, "msg", "不支持的分类：" + basetype, "json",
					Json.obj("recordcount", 0, "navdata", new JsonArray(), "classdata", new JsonArray()));
		}
		String parid = Json.str(q, "parid").isEmpty() ? "00000" : Json.str(q, "parid");
		if (!"true".equals(Json.str(q, "containlastgrade"))) {
			filter += " and sonnum > 0";
		}
		String where = " from " + table + " where parid = ?" + filter;
		long count = r.number("select count(1)" + where, parid);
		JsonArray classes = r.rows("select typeid, usercode, fullname, sonnum" + where + " order by usercode limit ? offset ?",
				parid, intOf(q, "pagesize", 20), intOf(q, "pageindex", 0));
		JsonArray nav = Json.arr(Json.obj("classid", "00000", "classname", "全部"));
		for (int i = 5; parid.length() >= i && !parid.equals("00000"); i += 5) {
			String id = parid.substring(0, i);
			nav.add(Json.obj("classid", id, "classname", r.string("select fullname from " + table + " where typeid = ?", id)));
		}
		return Json.obj("code", 0, "msg", "", "json", Json.obj("recordcount", count, "navdata", nav, "classdata", classes));
	}

	// ---- products ----

	/** Stock of a product (typeid, or barcode of any unit) in base units: total and per warehouse. */
	private static Object currentQty(Request r) throws Exception {
		String id = r.param("typeid");
		if (id.isEmpty()) {
			id = r.string("select typeid from t_base_ptype where barcode = ? and sonnum = 0 union all"
					+ " select ptypeid from t_base_ptypeunit where barcode = ?", r.param("barcode"), r.param("barcode"));
		}
		JsonArray detail = new JsonArray();
		double total = 0;
		for (Map<String, Object> k : r.query("select k.typeid as ktypeid, k.fullname as kfullname,"
				+ " coalesce((select g.qty from goodsstocks g where g.ktypeid = k.typeid and g.ptypeid = ?), 0)"
				+ " + coalesce((select sum(case when n.vchtype in (45, 34) and n.ktypeid = k.typeid then d.qty * d.unitrate"
				+ " when n.vchtype = 21 and n.ktypeid2 = k.typeid then d.qty * d.unitrate"
				+ " when n.vchtype in (11, 21, 6) and n.ktypeid = k.typeid then -d.qty * d.unitrate else 0 end)"
				+ " from billndx n join billdly d on d.vchcode = n.vchcode where n.state = 2 and d.ptypeid = ?), 0) as qty"
				+ " from t_base_stock k where k.sonnum = 0 order by k.usercode", id, id)) {
			double qty = ((Number) k.get("qty")).doubleValue();
			total += qty;
			detail.add(Json.obj("ktypeid", k.get("ktypeid"), "kfullname", k.get("kfullname"), "qty", qty));
		}
		return Json.obj("code", 0, "msg", "", "qty", total, "detail", detail);
	}

	/** Picture names of a product (PTypeID): count and URL1..URL3, files under Pics/PTypeImages/. */
	private static Object ptypePic(Request r) throws Exception {
		JsonObject o = new JsonObject();
		List<Map<String, Object>> pics = r.query("select picname from ptypepic where ptypeid = ? order by picno limit 3",
				r.param("PTypeID"));
		o.addProperty("count", String.valueOf(pics.size()));
		for (int i = 0; i < pics.size(); i++) {
			o.addProperty("URL" + (i + 1), String.valueOf(pics.get(i).get("picname")));
		}
		return o;
	}

	// ---- helpers ----

	/** [begin, end] (yyyy-MM-dd) of json's date code: 1 today, 2 yesterday, 3 this month, 4 last month; else begindate/enddate. */
	private static String[] period(JsonObject q) {
		LocalDate today = LocalDate.now();
		switch (Json.str(q, "date")) {
		case "1":
			return new String[] { today.toString(), today.toString() };
		case "2":
			return new String[] { today.minusDays(1).toString(), today.minusDays(1).toString() };
		case "3":
			return new String[] { today.withDayOfMonth(1).toString(), today.withDayOfMonth(today.lengthOfMonth()).toString() };
		case "4":
			LocalDate last = today.minusMonths(1);
			return new String[] { last.withDayOfMonth(1).toString(), last.withDayOfMonth(last.lengthOfMonth()).toString() };
		default:
			String b = Json.str(q, "begindate");
			String e = Json.str(q, "enddate");
			return new String[] { b.isEmpty() ? "0000-01-01" : b, e.isEmpty() ? "9999-12-31" : e };
		}
	}

	private static int intOf(JsonObject q, String name, int def) {
		try {
			return Integer.parseInt(Json.str(q, name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String vchname(int vchtype) {
		return vchtype == 11 ? "销售单" : vchtype == 45 ? "销售退货单" : vchtype == 4 ? "收款单" : "单据" + vchtype;
	}

	private static JsonObject item(String value, String color, String fontstyle) {
		return Json.obj("value", value, "color", color, "fontstyle", fontstyle);
	}

	private static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	/** An amount with two decimals. */
	private static String text(double d) {
		return BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** An amount rounded to cents, as a number. */
	static double money(Object o) {
		return BigDecimal.valueOf(((Number) o).doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** A quantity without trailing zeros. */
	private static String plain(double d) {
		return BigDecimal.valueOf(d).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** A small solid-colour PNG. */
	private static byte[] png(int red, int green, int blue) throws Exception {
		int size = 32;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(red);
				raw.write(green);
				raw.write(blue);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream def = new DeflaterOutputStream(z);
		def.write(raw.toByteArray());
		def.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] { (byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8),
				(byte) data.length });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}
}
