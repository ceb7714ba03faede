// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.google.gson.JsonObject;

/**
 * FuncTypes of one area: location sign-in and sign-in reports.
 * <ul>
 * <li>SignIn: stores a sign-in of the operator (operatorid) at the time of the call. Form pairs:
 * baidux (longitude), baiduy (latitude), address, details (note), mobileno, signfrom
 * (manualsign, autosign or billsign); for sign-ins made with a bill also ctypeid, vchcode,
 * vchtype. x, y and comment are taken in place of baidux, baiduy and details. Answer
 * {code, msg, rec}: code 0 when stored, -1 for an unknown operator or a position that is no
 * number.</li>
 * <li>GetSignList: json = {begindate, enddate ("yyyy-MM-dd HH:mm", both inclusive), userrec
 * (loginid, "" for all), signfrom ("" for all)}. Answer: the stored sign-ins, oldest first, as
 * {userrec, efullname (the operator's name), comment, address, signdate (milliseconds), mobileno,
 * x, y, ctypeid, vchcode, vchtype, signfrom}.</li>
 * </ul>
 */
public final class SignInHandlers {
	private SignInHandlers() {
	}

	public static void register(ErpServer server) throws Exception {
		server.db().script("create table signin ("
				+ " rec integer primary key autoincrement,"
				+ " loginid text not null,"
				+ " signdate integer not null,"
				+ " baidux text not null,"
				+ " baiduy text not null,"
				+ " address text not null default '',"
				+ " details text not null default '',"
				+ " mobileno text not null default '',"
				+ " signfrom text not null default '',"
				+ " ctypeid text not null default '',"
				+ " vchcode integer not null default 0,"
				+ " vchtype integer not null default 0)");
		server.register("SignIn", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				return signIn(r);
			}
		});
		server.register("GetSignList", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				return signList(r);
			}
		});
	}

	private static Object signIn(Request r) throws Exception {
		String loginid = r.operatorId();
		if (!r.exists("select 1 from t_sys_loginuser where loginid = ?", loginid)) {
			return Json.result(-1, "操作员不存在");
		}
		String x = r.param("baidux", r.param("x")).trim();
		String y = r.param("baiduy", r.param("y")).trim();
		try {
			Double.parseDouble(x);
			Double.parseDouble(y);
		} catch (NumberFormatException e) {
			return Json.result(-1, "位置无效");
		}
		long rec = r.insert("insert into signin (loginid, signdate, baidux, baiduy, address, details, mobileno,"
				+ " signfrom, ctypeid, vchcode, vchtype) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", loginid,
				System.currentTimeMillis(), x, y, r.param("address"), r.param("details", r.param("comment")),
				r.param("mobileno"), r.param("signfrom"), r.param("ctypeid"), r.intParam("vchcode", 0),
				r.intParam("vchtype", 0));
		JsonObject answer = Json.result(0, "");
		answer.addProperty("rec", rec);
		return answer;
	}

	private static Object signList(Request r) throws Exception {
		JsonObject p = r.jsonObject("json");
		long begin = millis(Json.str(p, "begindate"), 0, 0);
		long end = millis(Json.str(p, "enddate"), 59999, Long.MAX_VALUE);
		String userrec = Json.str(p, "userrec");
		String signfrom = Json.str(p, "signfrom");
		return r.rows("select s.loginid as userrec, u.loginname as efullname, s.details as comment, s.address,"
				+ " s.signdate, s.mobileno, s.baidux as x, s.baiduy as y, s.ctypeid, s.vchcode, s.vchtype, s.signfrom"
				+ " from signin s left join t_sys_loginuser u on u.loginid = s.loginid"
				+ " where s.signdate >= ? and s.signdate <= ? and (? = '' or s.loginid = ?)"
				+ " and (? = '' or s.signfrom = ?) order by s.signdate, s.rec",
				begin, end, userrec, userrec, signfrom, signfrom);
	}

	/** "yyyy-MM-dd HH:mm" (seconds allowed) as milliseconds plus add; def when blank or unreadable. */
	private static long millis(String text, long add, long def) {
		String t = text.trim();
		if (t.length() > 16) {
			t = t.substring(0, 16);
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(t).getTime() + add;
		} catch (ParseException e) {
			return def;
		}
	}
}
