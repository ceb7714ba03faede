// Part of the ERP server stand-in written for this project's tests and runs (not the product's server).
package com.nordenia.erpstub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * FuncTypes of one area: notices (list, refresh, types, save with photos, delete, replies,
 * recipients), recommendations, promotions.
 *
 * Notices are keyed by (rec, sourceid). A notice is seen by its author, by the operators listed
 * in noticerid (loginids joined by ",") or by everyone when noticerid is empty; managers see all.
 * ordertime is the last change (made, edited, replied to). Permissions are t_base_menu ids:
 * 801 add, 802 modify (and delete), 803 reply, 804 view; managers hold all. Pictures are kept in
 * the file folder under picpath (Pics/Notice/rec/, Pics/NoticeReply/id/) with picname the file
 * names, each followed by ",". Saves and replies are multipart posts: json (the fields),
 * serverpics (names of the pictures kept, for an edit) and the new photos as files.
 */
public final class NoticeHandlers {
	private static final int PAGE = 10;

	private NoticeHandlers() {
	}

	public static void register(final ErpServer server) throws Exception {
		server.db().script(""
				+ "create table t_announcementtype (id integer primary key, name text);"
				+ "insert into t_announcementtype (id, name) values (1, '公司公告'), (2, '销售政策'), (3, '放假通知');"
				+ "create table t_notice ("
				+ " rec integer primary key autoincrement, sourceid text not null default '0', title text, comment text,"
				+ " operatorid text, noticerid text not null default '', noticername text not null default '',"
				+ " prioritytype text not null default 'ordinary', announcementtype integer not null default 0,"
				+ " noticefrom text not null default '', picpath text not null default '', picname text not null default '',"
				+ " createtime integer, ordertime integer);"
				+ "create table t_noticereply ("
				+ " id integer primary key autoincrement, rec integer, sourceid text, operatorid text,"
				+ " secondaryid text not null default '', content text, picpath text not null default '',"
				+ " picname text not null default '', replaytime integer);"
				+ "create table t_recommend (id integer primary key, title text, ptypeid text, price real,"
				+ " comment text, picpath text not null default '', picname text not null default '', createtime integer);"
				+ "create table t_salespromotion (id integer primary key, title text, comment text, begindate text,"
				+ " enddate text, picpath text not null default '', picname text not null default '');"
				+ "insert into t_notice (sourceid, title, comment, operatorid, prioritytype, announcementtype, noticefrom,"
				+ " createtime, ordertime) values"
				+ " ('0', '本月销售任务', '各位业务员：本月销售任务已下达，请按线路完成铺货和回款。', '00000', 'top', 1, '电脑',"
				+ "  (strftime('%s','now') - 172800) * 1000, (strftime('%s','now') - 172800) * 1000),"
				+ " ('0', '端午节放假通知', '端午节放假三天，节前请结清当日账款，车辆入库。', '00000', 'ordinary', 3, '电脑',"
				+ "  (strftime('%s','now') - 86400) * 1000, (strftime('%s','now') - 86400) * 1000);"
				+ "insert into t_recommend (id, title, ptypeid, price, comment, picpath, picname, createtime) values"
				+ " (1, '夏季新品：草本凉茶', '0000100004', 3.5, '清热解暑，整箱进货送冰柜贴。', 'Pics/Recommend/', '1.png',"
				+ "  strftime('%s','now') * 1000);"
				+ "insert into t_salespromotion (id, title, comment, begindate, enddate, picpath, picname) values"
				+ " (1, '冰红茶买十送一', '冰红茶整箱进货买十箱送一箱，限本月。', date('now', 'localtime', '-1 day'),"
				+ "  date('now', 'localtime', '+30 days'), 'Pics/Promotion/', '1.png'),"
				+ " (2, '春节米饼特价', '已结束的活动。', date('now', 'localtime', '-90 days'),"
				+ "  date('now', 'localtime', '-60 days'), '', '');");
		server.saveFile("Pics/Recommend/1.png", picture(new Color(0x2E7D32)));
		server.saveFile("Pics/Promotion/1.png", picture(new Color(0xC62828)));

		server.register("GetNoticeList", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				if (!allowed(r, "804")) {
					return new JsonArray();
				}
				return notices(r, "-1", PAGE, Math.max(r.intParam("pageindex", 0), 0));
			}
		});
		server.register("FreshNewNotice", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				if (!allowed(r, "804")) {
					return new JsonArray();
				}
				// newer than the time the app sends, if it sends one
				return notices(r, r.param("freshordertime", "-1").trim(), -1, 0);
			}
		});
		server.register("GetAnnouncementtype", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				return r.rows("select id, name from t_announcementtype order by id");
			}
		});
		server.register("GetUserList", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				return r.rows("select loginid usercode, loginname username from t_sys_loginuser order by loginid");
			}
		});
		server.register("SaveNotice", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				return saveNotice(r);
			}
		});
		server.register("DeleteNotice", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				return deleteNotice(r);
			}
		});
		server.register("GetNoticeReply", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				if (!allowed(r, "804")) {
					return new JsonArray();
				}
				return replies(r, "r.rec = ? and r.sourceid = ?", r.param("rec"), r.param("sourceid"));
			}
		});
		server.register("ReplyNotice", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				return reply(r);
			}
		});
		server.register("DeleteNoticeReply", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				return deleteReply(r);
			}
		});
		server.register("GetRecommendList", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				return r.rows("select rc.id, rc.title, coalesce(p.fullname, '') pfullname, rc.price, rc.comment,"
						+ " rc.picpath, rc.picname from t_recommend rc left join t_base_ptype p on p.typeid = rc.ptypeid"
						+ " order by rc.createtime desc, rc.id desc");
			}
		});
		server.register("GetSalesPromotionList", new Handler() {
			@Override
			public Object handle(Request r) throws Exception {
				return r.rows("select id, title, comment, begindate, enddate, picpath, picname from t_salespromotion"
						+ " where enddate >= date('now', 'localtime') order by begindate desc, id desc");
			}
		});
	}

	private static JsonObject message(int code, String message) {
		return Json.obj("code", code, "message", message);
	}

	private static boolean manager(Request r) throws Exception {
		return r.number("select ismanager from t_sys_loginuser where loginid = ?", r.operatorId()) == 1;
	}

	/** The operator is a manager or holds the permission (t_base_menu id). */
	private static boolean allowed(Request r, String menuid) throws Exception {
		return manager(r) || r.exists("select 1 from t_base_menulimit where loginid = ? and menuid = ?",
				r.operatorId(), menuid);
	}

	private static final String SEEN = " (? = 1 or n.noticerid = '' or n.operatorid = ?"
			+ " or (',' || n.noticerid || ',') like ('%,' || ? || ',%'))";

	/** The notices the operator sees changed after since (ms), top ones first, then the latest. */
	private static JsonArray notices(Request r, String since, int limit, int offset) throws Exception {
		List<Map<String, Object>> rows = r.query("select cast(n.rec as text) rec, n.sourceid, n.title,"
				+ " coalesce(e.fullname, u.loginname, '') efullname, n.noticefrom, n.createtime time, n.comment,"
				+ " (select count(*) from t_noticereply x where x.rec = n.rec and x.sourceid = n.sourceid) replaycount,"
				+ " n.operatorid, n.noticerid, n.noticername, n.ordertime, n.announcementtype, n.prioritytype,"
				+ " '' userpicpath, '' userpicname, n.picpath, n.picname"
				+ " from t_notice n left join t_sys_loginuser u on u.loginid = n.operatorid"
				+ " left join t_base_employee e on e.typeid = u.etypeid where" + SEEN + " and n.ordertime > ?"
				+ " order by case n.prioritytype when 'top' then 0 else 1 end, n.ordertime desc, n.rec desc"
				+ " limit ? offset ?", manager(r) ? 1 : 0, r.operatorId(), r.operatorId(), Long.parseLong(since), limit, offset);
		return withPictureFlag(rows);
	}

	private static JsonArray withPictureFlag(List<Map<String, Object>> rows) {
		JsonArray array = new JsonArray();
		for (Map<String, Object> row : rows) {
			JsonObject o = Json.row(row);
			o.addProperty("haspicture", !Json.str(o, "picname").isEmpty());
			array.add(o);
		}
		return array;
	}

	/** The notice (rec, sourceid) if the operator sees it, else null. */
	private static Map<String, Object> seenNotice(Request r, String rec, String sourceid) throws Exception {
		return r.one("select * from t_notice n where n.rec = ? and n.sourceid = ? and" + SEEN, rec, sourceid,
				manager(r) ? 1 : 0, r.operatorId(), r.operatorId());
	}

	private static Object saveNotice(final Request r) throws Exception {
		final JsonObject b = r.jsonObject("json");
		String rec = Json.str(b, "rec").trim();
		final String sourceid = Json.str(b, "sourceid").trim().isEmpty() ? "0" : Json.str(b, "sourceid").trim();
		final boolean insert = rec.isEmpty() || rec.equals("0");
		if (!allowed(r, insert ? "801" : "802")) {
			return message(-1, insert ? "没有新增公告的权限" : "没有修改公告的权限");
		}
		final String title = Json.str(b, "title").trim();
		final String comment = Json.str(b, "comment").trim();
		if (title.isEmpty() || comment.isEmpty()) {
			return message(-1, "标题和内容不能为空");
		}
		final Map<String, Object> old = insert ? null : seenNotice(r, rec, sourceid);
		if (!insert && old == null) {
			return message(-1, "公告不存在");
		}
		List<String> ids = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (String id : Json.str(b, "noticerid").split(",")) {
			String name = r.string("select loginname from t_sys_loginuser where loginid = ?", id.trim());
			if (!name.isEmpty() && !ids.contains(id.trim())) {
				ids.add(id.trim());
				names.add(name);
			}
		}
		final String noticerid = String.join(",", ids);
		final String noticername = String.join(",", names);
		final String prioritytype = Arrays.asList("ordinary", "top", "essence").contains(Json.str(b, "prioritytype"))
				? Json.str(b, "prioritytype") : "ordinary";
		final long announcementtype = r.number("select id from t_announcementtype where id = ?",
				Json.str(b, "announcementtype"));
		final long now = System.currentTimeMillis();
		final String key = rec;
		long saved = r.transaction(new Db.Work<Long>() {
			@Override
			public Long run() throws Exception {
				long id;
				if (insert) {
					id = r.insert("insert into t_notice (sourceid, title, comment, operatorid, noticerid, noticername,"
							+ " prioritytype, announcementtype, noticefrom, createtime, ordertime)"
							+ " values (?, ?, ?, ?, ?, ?, ?, ?, '手机', ?, ?)", sourceid, title, comment, r.operatorId(),
							noticerid, noticername, prioritytype, announcementtype, now, now);
				} else {
					id = Long.parseLong(key);
					r.execute("update t_notice set title = ?, comment = ?, noticerid = ?, noticername = ?,"
							+ " prioritytype = ?, announcementtype = ?, ordertime = ? where rec = ? and sourceid = ?",
							title, comment, noticerid, noticername, prioritytype, announcementtype, now, id, sourceid);
				}
				String picpath = "Pics/Notice/" + id + "/";
				String picname = savePictures(r, picpath, old == null ? "" : String.valueOf(old.get("picname")));
				r.execute("update t_notice set picpath = ?, picname = ? where rec = ? and sourceid = ?",
						picname.isEmpty() ? "" : picpath, picname, id, sourceid);
				return id;
			}
		});
		return Json.obj("code", 0, "message", "保存成功", "rec", String.valueOf(saved));
	}

	/**
	 * Keeps the old pictures named in serverpics, deletes the others, stores the uploaded files in
	 * the folder picpath; the names, each followed by ",".
	 */
	private static String savePictures(Request r, String picpath, String oldNames) throws IOException {
		List<String> kept = new ArrayList<String>();
		List<String> wanted = Arrays.asList(r.param("serverpics").split(","));
		for (String name : oldNames.split(",")) {
			if (name.isEmpty()) {
				continue;
			}
			if (wanted.contains(name)) {
				kept.add(name);
			} else {
				r.server().file(picpath + name).delete();
			}
		}
		StringBuilder names = new StringBuilder();
		for (String name : kept) {
			names.append(name).append(',');
		}
		int i = 0;
		for (UploadedFile f : r.fileList()) {
			String ext = f.getFileName().contains(".") ? f.getFileName().substring(f.getFileName().lastIndexOf('.')) : ".jpg";
			String name = Long.toString(System.currentTimeMillis(), 36) + "_" + (++i) + ext.toLowerCase();
			f.saveTo(r.server().file(picpath + name));
			names.append(name).append(',');
		}
		return names.toString();
	}

	private static void deleteFolder(Request r, String picpath) {
		File dir = r.server().file(picpath);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		dir.delete();
	}

	private static Object deleteNotice(final Request r) throws Exception {
		final String rec = r.param("noticerec");
		final String sourceid = r.param("sourceid", "0");
		if (!allowed(r, "802")) {
			return message(-1, "没有修改公告的权限");
		}
		if (seenNotice(r, rec, sourceid) == null) {
			return message(-1, "公告不存在");
		}
		if (!manager(r) && r.exists("select 1 from t_noticereply where rec = ? and sourceid = ?", rec, sourceid)) {
			return message(-1, "公告已有回复，不能删除");
		}
		final List<Map<String, Object>> replies = r.query(
				"select picpath from t_noticereply where rec = ? and sourceid = ? and picpath <> ''", rec, sourceid);
		r.transaction(new Db.Work<Void>() {
			@Override
			public Void run() throws Exception {
				r.execute("delete from t_noticereply where rec = ? and sourceid = ?", rec, sourceid);
				r.execute("delete from t_notice where rec = ? and sourceid = ?", rec, sourceid);
				return null;
			}
		});
		deleteFolder(r, "Pics/Notice/" + rec + "/");
		for (Map<String, Object> reply : replies) {
			deleteFolder(r, String.valueOf(reply.get("picpath")));
		}
		return message(0, "");
	}

	private static JsonArray replies(Request r, String where, Object... args) throws Exception {
		return withPictureFlag(r.query("select cast(r.id as text) rec, r.sourceid,"
				+ " coalesce(e.fullname, u.loginname, '') username, coalesce(e2.fullname, u2.loginname, '') secondaryusername,"
				+ " r.operatorid replayid, r.content, r.replaytime, r.picpath, r.picname, '' userpicpath, '' userpicname"
				+ " from t_noticereply r left join t_sys_loginuser u on u.loginid = r.operatorid"
				+ " left join t_base_employee e on e.typeid = u.etypeid"
				+ " left join t_sys_loginuser u2 on u2.loginid = r.secondaryid"
				+ " left join t_base_employee e2 on e2.typeid = u2.etypeid"
				+ " where " + where + " order by r.replaytime, r.id", args));
	}

	private static Object reply(final Request r) throws Exception {
		final JsonObject b = r.jsonObject("json");
		final String rec = Json.str(b, "rec");
		final String sourceid = Json.str(b, "sourceid").isEmpty() ? "0" : Json.str(b, "sourceid");
		if (!allowed(r, "803")) {
			return message(-1, "没有回复公告的权限");
		}
		if (seenNotice(r, rec, sourceid) == null) {
			return message(-1, "公告不存在");
		}
		final String content = Json.str(b, "content").trim();
		if (content.isEmpty() && r.fileList().isEmpty()) {
			return message(-1, "回复内容不能为空");
		}
		final long now = System.currentTimeMillis();
		long id = r.transaction(new Db.Work<Long>() {
			@Override
			public Long run() throws Exception {
				long id = r.insert("insert into t_noticereply (rec, sourceid, operatorid, secondaryid, content, replaytime)"
						+ " values (?, ?, ?, ?, ?, ?)", rec, sourceid, r.operatorId(), Json.str(b, "secoundreplay"),
						content, now);
				String picpath = "Pics/NoticeReply/" + id + "/";
				String picname = savePictures(r, picpath, "");
				r.execute("update t_noticereply set picpath = ?, picname = ? where id = ?",
						picname.isEmpty() ? "" : picpath, picname, id);
				r.execute("update t_notice set ordertime = ? where rec = ? and sourceid = ?", now, rec, sourceid);
				return id;
			}
		});
		JsonObject answer = replies(r, "r.id = ?", id).get(0).getAsJsonObject();
		answer.addProperty("code", 0);
		answer.addProperty("message", "回复成功");
		return answer;
	}

	private static Object deleteReply(final Request r) throws Exception {
		Map<String, Object> reply = r.one("select * from t_noticereply where id = ?", r.param("replyid"));
		if (reply == null) {
			return message(-1, "回复不存在");
		}
		if (!manager(r) && !r.operatorId().equals(reply.get("operatorid"))) {
			return message(-1, "只能删除自己的回复");
		}
		r.execute("delete from t_noticereply where id = ?", reply.get("id"));
		if (!String.valueOf(reply.get("picpath")).isEmpty()) {
			deleteFolder(r, String.valueOf(reply.get("picpath")));
		}
		return message(0, "");
	}

	/** A small solid PNG (seed pictures). */
	private static byte[] picture(Color color) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
