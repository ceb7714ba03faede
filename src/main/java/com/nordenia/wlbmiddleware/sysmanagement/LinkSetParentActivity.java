/*
 * Manages the server rows in t_sys_serverlist and loads company data from a chosen server into a
 * local database named by that server's GUID. Tapping a server marks it current, stores its
 * address and port in application-wide fields, asks it for its GUID and then calls downloadDiff. A
 * long tap or the add button opens an edit dialog, whose values saveServer checks and writes.
 * downloadDiff sends the newest local updatetag of six tables plus the unit row count, hands the
 * returned stream to BaseInfoAsyncLoaderParent, and onLoaded then marks the server downloaded and
 * records the update time. The list view exists only when the screen is started with isLogin,
 * which is why onLoaded checks lvServer before refreshing.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.BaseInfoAsyncLoaderParent;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

/**
 * 服务器设置:系统库t_sys_serverlist中的服务器列表,新增、修改、选择服务器;
 * 连接即向服务器取其GUID,再把账套数据下载到该GUID的账套库.
 * 由登录界面的设置打开(isLogin为真时显示列表);登录界面继承它,用其中的演示账套、下载和更新.
 */
public class LinkSetParentActivity extends ActivitySupportParent {

	/** 有updatetag的基础资料表,依次对应GetDiffData的参数 Ptype, Btype, Etype, Stock, Department, Atypecw */
	private static final String[] TAG_TABLES = { "t_base_ptype", "t_base_btype", "t_base_employee", "t_base_stock",
			"t_base_department", "t_base_atypecw" };

	/**
	 * Null unless the screen was opened with isLogin; refreshServerList sets its adapter, so it
	 * must only run when this view exists.
	 */
	private ListView lvServer;
	/**
	 * Replaced on each refresh. Its positions match the adapter rows, which the click handlers use
	 * to pick the item.
	 */
	private List<ServerItem> servers = new ArrayList<ServerItem>();

	@Override
	protected void pluginDeal() {
		// 发给服务器的版本:未设置时取安装包的versionCode
		if (WlbMiddlewareApplication.VERSION_TOSERVER == null) {
			// If the lookup fails, VERSION_TOSERVER stays null.
			try {
				WlbMiddlewareApplication.VERSION_TOSERVER = String.valueOf(getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		// The version is filled in before the parent's pluginDeal runs.
		super.pluginDeal();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without isLogin, no layout is set here and lvServer stays null.
		if (getIntent().getBooleanExtra("isLogin", false)) {
			setTitle(R.string.linkset_title);
			setContentView(R.layout.activity_linkset);
			lvServer = (ListView) findViewById(R.id.linkset_lv_server);
			lvServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					linkServer(servers.get(position));
				}
			});
			lvServer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					showServerDialog(servers.get(position));
					return true;
				}
			});
			findViewById(R.id.linkset_btn_add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showServerDialog(null);
				}
			});
			refreshServerList();
		}
	}

	/** 服务器列表(不含演示服务器) */
	private void refreshServerList() {
		// The query excludes the demo server by its GUID, so the demo row never appears in this
		// list.
		servers = SQLiteTemplate.getSysDBInstance().queryForList(new SQLiteTemplate.RowMapper<ServerItem>() {
			@Override
			public ServerItem mapRow(Cursor cursor, int index) {
				ServerItem item = new ServerItem();
				item.id = cursor.getInt(0);
				item.name = cursor.getString(1);
				item.address = cursor.getString(2);
				item.port = cursor.getString(3);
				item.guid = cursor.getString(4);
				// current is stored as an integer, and only 1 counts as current.
				item.current = cursor.getInt(5) == 1;
				return item;
			}
		}, "select _id, name, address, port, guid, current from t_sys_serverlist where guid <> ? order by _id",
				new String[] { WlbMiddlewareApplication.TESTSERVERGUID });
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (ServerItem item : servers) {
			Map<String, String> row = new HashMap<String, String>();
			// A current server named "Main" shows as "Main" followed by the current marker.
			row.put("name", item.current ? item.name + getString(R.string.linkset_sub_current) : item.name);
			// The second line holds the address, the port, and "linked" or "unlinked"; a GUID that
			// is null or empty counts as unlinked.
			row.put("memo", getString(R.string.linkset_sub_memo, item.address, item.port,
					getString(TextUtils.isEmpty(item.guid) ? R.string.linkset_sub_unlinked : R.string.linkset_sub_linked)));
			data.add(row);
		}
		lvServer.setAdapter(new SimpleAdapter(this, data, android.R.layout.simple_list_item_2, new String[] { "name",
				"memo" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	/** 新增(item为null)或修改服务器 */
	private void showServerDialog(final ServerItem item) {
		// Inflated with no parent, because the view becomes the dialog's content.
		View view = LayoutInflater.from(this).inflate(R.layout.server_config, null);
		final EditText edtName = (EditText) view.findViewById(R.id.serverconfig_edt_name);
		final EditText edtAddress = (EditText) view.findViewById(R.id.serverconfig_edt_address);
		final EditText edtPort = (EditText) view.findViewById(R.id.serverconfig_edt_port);
		if (item != null) {
			edtName.setText(item.name);
			edtAddress.setText(item.address);
			edtPort.setText(item.port);
		}
		new AlertDialog.Builder(this).setTitle(item == null ? R.string.addserver : R.string.editserver).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The values are trimmed, so an entry of only spaces counts as empty in
						// saveServer.
						saveServer(item, edtName.getText().toString().trim(), edtAddress.getText().toString().trim(),
								edtPort.getText().toString().trim());
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void saveServer(ServerItem item, String name, String address, String port) {
		SQLiteTemplate sysDb = SQLiteTemplate.getSysDBInstance();
		// The checks run in order and stop at the first failure, each showing its own message;
		// nothing is written until all of them pass.
		if (TextUtils.isEmpty(name)) {
			showToast(R.string.ServerConfig_msg_wrongnullname);
		} else if (TextUtils.isEmpty(address)) {
			showToast(R.string.ServerConfig_msg_wrongnulladdress);
		} else if (TextUtils.isEmpty(port)) {
			showToast(R.string.ServerConfig_msg_wrongnullport);
		} else if (sysDb.isExistsBySQL("select 1 from t_sys_serverlist where name = ? and _id <> ?", new String[] {
				name, item == null ? "0" : String.valueOf(item.id) })) {
			showToast(R.string.ServerConfig_msg_existssamename);
		} else {
			if (item == null) {
				// New rows get no GUID, so they show as unlinked until they are connected.
				sysDb.getDatabase().execSQL("insert into t_sys_serverlist(name, address, port) values(?, ?, ?)",
						new Object[] { name, address, port });
			} else {
				// 换了地址或端口要重新连接
				boolean moved = !address.equals(item.address) || !port.equals(item.port);
				sysDb.getDatabase().execSQL(
						"update t_sys_serverlist set name = ?, address = ?, port = ?, guid = ? where _id = ?",
						new Object[] { name, address, port, moved ? "" : item.guid, item.id });
			}
			showToast(R.string.ServerConfig_msg_savesuccess);
			// The list is reloaded only after a successful save.
			refreshServerList();
		}
	}

	/** 选择并连接服务器:取GUID,再下载账套数据 */
	private void linkServer(final ServerItem item) {
		final SQLiteTemplate sysDb = SQLiteTemplate.getSysDBInstance();
		// One update sets the tapped row to 1 and every other row (the demo row included) to 0, so
		// at most one server is current.
		sysDb.getDatabase().execSQL("update t_sys_serverlist set current = case when _id = ? then 1 else 0 end",
				new Object[] { item.id });
		// These application-wide fields change even if the connection then fails.
		WlbMiddlewareApplication.SERVERADDRESS = item.address;
		WlbMiddlewareApplication.SERVERPORT = item.port;
		// Refreshed before the request so the current marker moves at once.
		refreshServerList();
		HttpUtils.httpGetObject(this, new String[] { "FuncType" }, new String[] { "GetServerGUID" },
				R.string.linkset_msg_linking, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						String guid = result.optString("guid");
						// A reply without a guid counts as a failure, and the stored GUID is left
						// unchanged.
						if (TextUtils.isEmpty(guid)) {
							showToast(R.string.linkset_msg_linkfail);
							return;
						}
						sysDb.getDatabase().execSQL("update t_sys_serverlist set guid = ? where _id = ?",
								new Object[] { guid, item.id });
						// The GUID is saved before the download starts, so the row counts as
						// linked even if the download then fails.
						downloadDiff(HttpUtils.getServerUrl(), guid, false);
					}
				}, null, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						showToast(R.string.linkset_msg_linkfail);
					}
				}, false);
	}

	/**
	 * 下载账套数据到dbguid的账套库:本机没有的表全部下载,其余只下载比本机updatetag新的
	 * @param aLoginFlow 登录流程中:下载完继续登录(loginProcess)
	 */
	public void downloadDiff(String url, final String dbguid, final boolean aLoginFlow) {
		SQLiteTemplate db = SQLiteTemplate.getDBInstance(mContext, dbguid);
		// Eleven values pair by index with the eleven parameter names: four fixed values, one per
		// TAG_TABLES entry, then the unit row count. For example, values[4] is the newest
		// updatetag of t_base_ptype, sent as Ptype.
		String[] values = new String[11];
		values[0] = WlbMiddlewareApplication.CONNECTSYS;
		values[1] = "GetDiffData";
		values[2] = dbguid;
		values[3] = WlbMiddlewareApplication.VERSION_TOSERVER;
		for (int i = 0; i < TAG_TABLES.length; i++) {
			// TAG_TABLES must stay in the same order as the names Ptype through Atypecw at
			// positions 4 to 9.
			values[4 + i] = db.getStringFromSQL("select max(updatetag) from " + TAG_TABLES[i], null);
		}
		// The row count of t_base_ptypeunit, sent as ptypeunitcount.
		values[10] = String.valueOf(db.getIntFromSQL("select count(*) from t_base_ptypeunit", null));
		HttpUtils.httpGetStream(mContext, url, new String[] { "connectsys", "FuncType", "guid", "version", "Ptype",
				"Btype", "Etype", "Stock", "Department", "Atypecw", "ptypeunitcount" }, values,
				R.string.BaseInfoAsyncLoader_msg_preload, R.string.BaseInfoAsyncLoader_msg_fail,
				new HttpAsyncTaskBase.OnHttpSucessListener<InputStream>() {
					@Override
					public void doHttpSucess(InputStream result) {
						// The stream goes to the loader task, which writes it into the database
						// for dbguid and calls onLoaded when it has finished.
						new BaseInfoAsyncLoaderParent(mContext, dbguid, aLoginFlow,
								new BaseInfoAsyncLoaderParent.OnLoaded() {
									@Override
									public void onLoaded() {
										// Matched by GUID rather than _id, so the demo row is
										// covered too; sys "no" marks the data as downloaded.
										SQLiteTemplate.getSysDBInstance().getDatabase().execSQL(
												"update t_sys_serverlist set sys = ? where guid = ?", new Object[] { "no", dbguid });
										// Kept both in the application field and in preferences
										// through util.
										WlbMiddlewareApplication.NEWUPDATETIME = ComFunc.getNowDate();
										util.setNewUpdateTime(WlbMiddlewareApplication.NEWUPDATETIME);
										if (lvServer != null) {
											refreshServerList();
										}
										// Only the login flow continues to loginProcess; a
										// download started from the list ends here.
										if (aLoginFlow) {
											loginProcess();
										}
									}
								}).execute(result);
					}
				}, null, false);
	}

	/** 更新登录所选服务器的数据 */
	public void updateServerData() {
		String guid = util.loginchooseserverguid();
		// Without a chosen login server, nothing is requested.
		if (TextUtils.isEmpty(guid)) {
			showToast(R.string.pleasechooseserver);
			return;
		}
		// The address is built from the IP and port stored with the login choice, not from
		// SERVERADDRESS and SERVERPORT.
		downloadDiff(String.format("http://%s:%s/uPhoneServer.pas", util.loginchooseserverip(),
				util.loginchooseserverport()), guid, false);
	}

	/** 登录流程中下载完成后继续登录,由登录界面实现 */
	public void loginProcess() {
	}

	/**
	 * 演示账套:服务器列表中的演示服务器(地址和端口取自设置)和本机的演示账套库.
	 * 新建的演示库记下手机端的版本(如同随程序带的演示库),数据在第一次进入演示账套时下载;
	 * 下载前演示账套的sys为yes(随程序带的库),下载后为no.
	 */
	public void initDemoServer(SQLiteTemplate sysDb, SharePreferenceUtil util) {
		String id = sysDb.getStringFromSQL("select _id from t_sys_serverlist where guid = ?",
				new String[] { WlbMiddlewareApplication.TESTSERVERGUID });
		// No demo row was found, so one is inserted with sys "yes" and its new _id is read back.
		if (id.equals("")) {
			sysDb.getDatabase().execSQL("insert into t_sys_serverlist(name, address, port, guid, sys) values(?, ?, ?, ?, ?)",
					new Object[] { WlbMiddlewareApplication.TESTSERVERNAME, WlbMiddlewareApplication.TESTSERVERIP,
							WlbMiddlewareApplication.TESTSERVERPORT, WlbMiddlewareApplication.TESTSERVERGUID, "yes" });
			id = sysDb.getStringFromSQL("select _id from t_sys_serverlist where guid = ?",
					new String[] { WlbMiddlewareApplication.TESTSERVERGUID });
		} else {
			// An existing demo row keeps its _id, guid and sys; only its name, address and port
			// are refreshed from the settings.
			sysDb.getDatabase().execSQL("update t_sys_serverlist set name = ?, address = ?, port = ? where _id = ?",
					new Object[] { WlbMiddlewareApplication.TESTSERVERNAME, WlbMiddlewareApplication.TESTSERVERIP,
							WlbMiddlewareApplication.TESTSERVERPORT, id });
		}
		// parseInt throws NumberFormatException if no numeric _id was read back.
		WlbMiddlewareApplication.TESTSERVERID = Integer.parseInt(id);
		SQLiteTemplate demo = SQLiteTemplate.getDBInstance(mContext, WlbMiddlewareApplication.TESTSERVERGUID);
		// DBVersion is written only once, so a value already in the demo database is kept.
		if (!demo.isExistsBySQL("select 1 from t_sys_serverconfig where name = 'DBVersion'", null)) {
			demo.getDatabase().execSQL("insert into t_sys_serverconfig(name, value) values('DBVersion', ?)",
					new Object[] { WlbMiddlewareApplication.VERSION_TOSERVER });
		}
	}

	/** 两秒内再按一次返回为真 */
	public boolean isDoubleClick(Context context) {
		return isDoubleClickToBack(context);
	}

	/**
	 * One t_sys_serverlist row as read by refreshServerList. guid is null after an insert and
	 * empty after the address or port changes, until the server is linked.
	 */
	private static class ServerItem {
		int id;
		String name;
		String address;
		String port;
		String guid;
		boolean current;
	}
}
