// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

/**
 * FuncTypes of one area: settings, feedback and password.
 */
public final class SysHandlers {
	private SysHandlers() {
	}

	public static void register(ErpServer server) throws Exception {
		server.db().script("create table t_sys_feedback ("
				+ " id integer primary key autoincrement, loginid text, phone text, suggest text,"
				+ " date text default (datetime('now', 'localtime')))");

		// Changes the operator's password: originalpwd and newpwd are MD5s; the old one must match.
		server.register("UserPwdModify", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				if (!r.exists("select 1 from t_sys_loginuser where loginid = ? and password = ?", r.operatorId(),
						r.param("originalpwd").toLowerCase())) {
					return Json.obj("code", -1, "message", "原密码不正确");
				}
				if (r.param("newpwd").isEmpty()) {
					return Json.obj("code", -1, "message", "新密码不能为空");
				}
				r.execute("update t_sys_loginuser set password = ? where loginid = ?", r.param("newpwd").toLowerCase(),
						r.operatorId());
				return Json.obj("code", 0, "message", "密码修改成功");
			}
		});

		// Stores a feedback: the contact phone and the suggestion.
		server.register("UserFeedback", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				if (r.param("phone").trim().isEmpty() || r.param("suggest").trim().isEmpty()) {
					return Json.obj("code", -1, "message", "联系电话和意见不能为空");
				}
				r.insert("insert into t_sys_feedback (loginid, phone, suggest) values (?, ?, ?)", r.operatorId(),
						r.param("phone").trim(), r.param("suggest").trim());
				return Json.obj("code", 0, "message", "提交成功");
			}
		});
	}
}
