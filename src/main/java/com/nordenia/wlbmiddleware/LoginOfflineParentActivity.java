/*
 * Offline login screen for the van-sales client: the user picks an account set (a server entry)
 * and a user from local SQLite data, the password is checked against the value stored in that
 * account set's database, and the server is then asked about version compatibility before
 * entering. Picks are first staged in the loginchoose* preference keys; saveArgsFromChoose copies
 * them into the current server and login keys, and setWlbMiddlewareApplicationFromShare then
 * copies those into static fields on WlbMiddlewareApplication and Constants. onCreate restores the
 * last choice and may log in with no input. A separate demo entry writes fixed demo credentials
 * and may download demo data first.
 */
package com.nordenia.wlbmiddleware;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.sysmanagement.LinkSetParentActivity;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.update.DownloadManage;
import com.nordenia.wlbmiddleware.util.DialogFactory;
import com.nordenia.wlbmiddleware.util.EverInstallUtil;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 车销登录页面
 */
public class LoginOfflineParentActivity extends LinkSetParentActivity implements View.OnClickListener {
	private Context mContext;
	private SQLiteTemplate sysDb;
	private Button btnLogin; //登录
	private TextView btnLoginWebConfigure;//设置
	private ImageButton btnAccountImageBut;//选择账套
	private ImageButton btnUserImageBut;//选择用户
	private EditText etServerName, etUserName, etPassword;
	private TextView tv_yszt; //演示账套点击事件
	private EverInstallUtil everinstallUtil;


	/**
	 * Account sets from the server list table, minus rows with an empty guid or the demo server's
	 * address; getAccount and checkLocalServer read it.
	 */
	private List<SeverInfo> mServerInfoList = new ArrayList<SeverInfo>();
	/**
	 * Users of the current account set's database, refilled by setLoginUserInfoList and lazily by
	 * the two getUser* lookups when it is empty.
	 */
	private List<UserInfo> mLoginUserInfoList = new ArrayList<UserInfo>();


	/**
	 * Taken from the "isReload" intent extra in onCreate; when true, auto login is skipped.
	 */
	private boolean isReload = false; // 判断页面是否重新加载，置为false

	/**
	 * Id of the user picked in the user dialog, which is the only place that assigns it; while it
	 * is empty, validate finds the user by the typed name instead.
	 */
	private String loginid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.login_layout);
		WlbMiddlewareApplication.getInstance().addActivity(this);
		initWidget();
		mContext = this;
		// System database that holds t_sys_serverlist.
		sysDb = SQLiteTemplate.getSysDBInstance();
		util = new SharePreferenceUtil(mContext, WlbMiddlewareApplication.SAVE_FILENAME);
		everinstallUtil = new EverInstallUtil(mContext, WlbMiddlewareApplication.SAVE_FILENAME+"firstin");
		// When this lookup of the demo server row returns "no", the ever-install flag is set; the
		// demo click handler uses that flag to choose between a version check and a plain
		// guid-based download.
		if(sysDb.getStringFromSQL("select sys from t_sys_serverlist where name = ? and address = ? and port = ? ", new String[]{WlbMiddlewareApplication.TESTSERVERNAME, WlbMiddlewareApplication.TESTSERVERIP, WlbMiddlewareApplication.TESTSERVERPORT}).equals("no")){
			everinstallUtil.setEverInstall(true);
		}
		initDemoServer(sysDb,util);
		util.setIsEverInstall();
		// Staged values must become current before InitParams reads them into the edit texts.
		saveArgsFromChoose();//保存数据
		InitParams();//初始化页面的登录数据
		// Needed before checkLocalServer below, which searches this list for the account-set name
		// just put into etServerName.
		setServerInfoList();//获取账套列表
		isReload = getIntent().getBooleanExtra("isReload", false);
		// Auto login runs only with the remembered-password flag on and no isReload; the user is
		// rebuilt from saved keys, the account set must exist locally, and isPasswordRight
		// compares the saved password with the database value.
		if (util.getIsAutoPasswd()&&!isReload) {
			UserInfo info = new UserInfo(util.getOperatorid(), util.getLoginName(), util.getLoginCode(), util.getIsManager());
			if (checkLocalServer()) {
				if (isPasswordRight(info)) {
					loginProcess();
				}
			}
		}
	}

	/**
	 * Reads DBVersion from the current account set's t_sys_serverconfig and compares it with
	 * VERSION_TOSERVER, toasting when they differ.
	 */
	private boolean isMobileAppVersionEqualsServer() {
		String serverguid = "";
		serverguid = util.getServerGUID();
		boolean localequalserver = true;
		String version = SQLiteTemplate.getDBInstance(mContext, serverguid).getStringFromSQL("select value from t_sys_serverconfig where name = 'DBVersion' ", null);
		localequalserver = version.equals(WlbMiddlewareApplication.VERSION_TOSERVER);
		if (!localequalserver) {
			showToast("演示服务器版本和当前手机端版本不匹配，请联网升级");
		}
		return localequalserver;
	}

	/**
	 * True only when both the saved address and the saved port equal the demo constants; the
	 * result is passed to toMain.
	 */
	private boolean isDemoServer() {
		return util.getServerAddress().equals(WlbMiddlewareApplication.TESTSERVERIP) &&
				util.getServerPort().equals(WlbMiddlewareApplication.TESTSERVERPORT);
	}

	/**
	 * Demo data is outdated when the DBVersion row is missing (the select-1 query does not give
	 * "1") or its value differs; thanks to ||, the value check only runs when the row exists.
	 */
	private boolean isDemoAccountDataNeedToBeUpdate() {
		String serverguid = "";
		serverguid = util.getServerGUID();
		boolean existversion = SQLiteTemplate.getDBInstance(mContext, serverguid).getStringFromSQL("select 1 from t_sys_serverconfig where name = 'DBVersion' ", null).equals("1");
		return !existversion || !isMobileAppVersionEqualsServer();//没有版本号或版本与手机端不一致(检查移动端版本是否与下载的演示数据->数据库中的版本一致)
	}

	/**
	 * 登录按钮点击事件
	 */
	private void loginButtonClicked() {
		// Both lists are reloaded so validate works on the account set that saveArgsFromChoose
		// just made current.
		setServerInfoList();
		setLoginUserInfoList();
		if (validate()) {
			loginProcess();
		}
	}

	/**
	 * Looks for the name under external storage + "/wlb" + the db_dir string resource; any
	 * exception yields false.
	 */
	public boolean fileIsExists(String name) {
		boolean flag = false;
		try {
			String dbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wlb"
					+ mContext.getString(R.string.db_dir) + "/";
			File f = new File(dbPath + name);
			if (f.exists()) {
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}


	private void initWidget() {

		//演示账套
		tv_yszt = (TextView) findViewById(R.id.tv_yszt);
		tv_yszt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Overwrites the current server and login keys with demo values, so the guid and
				// url below refer to the demo server.
				setDemoData();//设置本地保存的演示账套数据

				String guid = util.getServerGUID();
				String url = String.format("http://%s:%s/uPhoneServer.pas", util.getServerAddress(), util.getServerPort());

				// With the flag off, the demo data is downloaded whenever a guid is present and
				// nothing happens if it is empty; with it on, the data is downloaded only when
				// outdated, and otherwise login proceeds straight away with no password check.
				if (!everinstallUtil.getEverInstall()) {//如果不是第一次安装的新版需要检查演示账套的db文件是否为最新版
					if (guid != null && !guid.equals(""))
						downloadDiff(url, guid, true);
				} else {
					if (isDemoAccountDataNeedToBeUpdate()) {//如果数据库的版本号表示不是最新版需要重新下载
						downloadDiff(url, guid, true);
					} else {
						loginProcess();
					}
				}
			}
		});

		// 登录按钮
		btnLogin = (Button) this.findViewById(R.id.login_btn_login);
		btnLogin.setOnClickListener(this);

		// 设置按钮
		btnLoginWebConfigure = (TextView) this.findViewById(R.id.login_btn_settings);
		btnLoginWebConfigure.setOnClickListener(this);

		LinearLayout login_ll_account = (LinearLayout) findViewById(R.id.login_ll_account);
		login_ll_account.setOnClickListener(this);

		LinearLayout login_ll_user = (LinearLayout) findViewById(R.id.login_ll_user);
		login_ll_user.setOnClickListener(this);

		// 帐套下拉按钮
		btnAccountImageBut = (ImageButton) this.findViewById(R.id.login_imgbtn_account);
		btnAccountImageBut.setOnClickListener(this);

		// 用户下拉按钮
		btnUserImageBut = (ImageButton) this.findViewById(R.id.login_imgbtn_user);
		btnUserImageBut.setOnClickListener(this);

		// 帐套编辑框
		etServerName = (EditText) this.findViewById(R.id.login_edittext_ac);
		etServerName.setNextFocusDownId(R.id.login_edittext_id);

		// 用户编辑框
		etUserName = (EditText) this.findViewById(R.id.login_edittext_id);
		etUserName.setNextFocusDownId(R.id.login_edittext_psw);

		// 密码编辑框
		etPassword = (EditText) this.findViewById(R.id.login_edittext_psw);

		// Only edits that replace or delete existing characters (count > 0) turn off
		// auto-password. Deleting one character gives count 1, which turns it off; appending to
		// the end gives count 0, which does not.
		etUserName.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (count > 0) {
					util.setIsAutoPasswd(false);
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});
		etPassword.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (count > 0) {
					util.setIsAutoPasswd(false);
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * 初始化参数
	 */
	private void InitParams() {
		etServerName.setText(util.getServerName()); // 帐套
		// The watchers are already attached, but these fields are still empty, so
		// beforeTextChanged sees count 0 and auto-password stays on.
		etUserName.setText(util.getLoginName()); // 用户
		if (util.getIsAutoPasswd()) {
			etPassword.setText(util.getLoginPassword());
		}
	}

	public void updateServer(View view) {
		updateServerData();
	}

	/**
	 * 获取帐套列表
	 */
	private void setServerInfoList() {
		// Uses getSysDBInstancetemp rather than sysDb; because the demo address is excluded, the
		// demo set is not offered in getAccount.
		mServerInfoList = SQLiteTemplate
				.getSysDBInstancetemp(mContext)
				.queryForList(
						new SQLiteTemplate.RowMapper<SeverInfo>() {

							@Override
							public SeverInfo mapRow(Cursor cursor, int index) {
								SeverInfo serverInfo = new SeverInfo();
								serverInfo.id = cursor.getInt(cursor.getColumnIndex("_id"));
								serverInfo.name = cursor.getString(cursor.getColumnIndex("name"));
								serverInfo.address = cursor.getString(cursor.getColumnIndex("address"));
								serverInfo.port = cursor.getString(cursor.getColumnIndex("port"));
								serverInfo.guid = cursor.getString(cursor.getColumnIndex("guid"));
								return serverInfo;
							}
						},
						"select _id, name, address, port, guid, current from t_sys_serverlist where guid<>'' "
								+ "and address<>'"+WlbMiddlewareApplication.TESTSERVERIP+"'", null);
	}

	/**
	 * 获取选中账套本地数据库中用户列表
	 */
	private void setLoginUserInfoList() {
		// With no current guid the list is cleared; a null template instead leaves the previous
		// list as it was.
		if (TextUtils.isEmpty(util.getServerGUID())) {
			showToast(R.string.nolocaldatabasefound);
			mLoginUserInfoList.clear();
			return;
		} else {
			SQLiteTemplate template = SQLiteTemplate.getDBInstance(mContext,
					util.getServerGUID());
			if (template != null) {
				mLoginUserInfoList = template
						.queryForList(
								new SQLiteTemplate.RowMapper<UserInfo>() {

									@Override
									public UserInfo mapRow(Cursor cursor, int index) {
										UserInfo userInfo = new UserInfo();
										userInfo.loginid = cursor.getString(cursor
												.getColumnIndex("loginid"));
										userInfo.loginname = cursor.getString(cursor
												.getColumnIndex("loginname"));
										userInfo.logincode = cursor.getString(cursor
												.getColumnIndex("logincode"));
										// ismanager is stored as an integer; only 1 counts as
										// true.
										userInfo.ismanager = (cursor.getInt(cursor
												.getColumnIndex("ismanager")) == 1);
										return userInfo;
									}
								},
								"select loginid, logincode, loginname, password, ismanager from t_sys_loginuser",
								null);
			}
		}
	}


	/**
	 * 获取帐套下拉选择列表
	 */
	private void getAccount() {
		// An empty list still opens an empty dialog after the toast.
		String[] list = new String[mServerInfoList.size()];
		for (int i = 0; i < mServerInfoList.size(); i++) {
			list[i] = mServerInfoList.get(i).name;
		}
		if (mServerInfoList.size() == 0) {
			showToast(R.string.nolocaldatabasefound);
		}
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.pleasechooseserver))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(list, 0,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Choosing a set only stages it, clearing the password and the
								// staged login name; the current keys change on the next
								// saveArgsFromChoose, which runs on a login or user-pick click.
								etServerName.setText(mServerInfoList.get(which).name);
								etPassword.setText("");
								util.setIsAutoPasswd(false);
								util.setLoginchooseservername(mServerInfoList.get(which).name);
								util.setLoginchooseserverip(mServerInfoList.get(which).address);
								util.setLoginchooseserverport(mServerInfoList.get(which).port);
								util.setLoginchooseserverguid(mServerInfoList.get(which).guid);
								util.setLoginchooseserverid(mServerInfoList.get(which).id);
								util.setLoginchooseloginname("");
								dialog.dismiss();
							}
						}).setNegativeButton(getString(R.string.cancel), null).show();

	}

	/**
	 * 获取用户下拉选择列表
	 */
	private void chooseUser() {
		if (etServerName.getText().toString().trim().compareTo("") == 0) {
			showToast(R.string.pleasechooseserver);
			return;
		}
		if (mLoginUserInfoList.size() != 0) {
			String[] list = new String[mLoginUserInfoList.size()];
			for (int i = 0; i < mLoginUserInfoList.size(); i++) {
				list[i] = mLoginUserInfoList.get(i).loginname;
			}
			new AlertDialog.Builder(this).setTitle(getString(R.string.alert_chooseuser))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(list, 0, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							etUserName.setText(mLoginUserInfoList.get(which).loginname);
							etPassword.setText("");
							util.setIsAutoPasswd(false);
							// With loginid set, validate also requires the displayed name to match
							// this user, through getUserUseLoginid.
							loginid = mLoginUserInfoList.get(which).loginid;
							util.setLoginchooseloginname(mLoginUserInfoList.get(which).loginname);
							util.setLoginchooseoperatorid(mLoginUserInfoList.get(which).loginid);
							dialog.dismiss();
						}
					}).setNegativeButton(getString(R.string.cancel), null).show();

		} else {
			showToast(R.string.nolocaldatabasefound);
		}
	}

	/**
	 * 从本地数据库根据用户id 和手机端选中的账套的guid
	 * 获取正确的密码信息
	 *
	 * @param loginId 用户Id
	 * @return 密码
	 */
	private String getRightPasswordFromDB(String loginId) {
		// Returns "" when the account set's database template or the user's row is missing.
		SQLiteTemplate db = SQLiteTemplate.getDBInstance(mContext, util.getServerGUID());
		if (db == null) {
			return "";
		} else {
			String password = db.queryForObject(
					new SQLiteTemplate.RowMapper<String>() {
						@Override
						public String mapRow(Cursor cursor, int index) {
							return cursor.getString(cursor.getColumnIndex("password"));
						}
					},
					"SELECT [password] FROM [t_sys_loginuser] WHERE [loginid] = ?",
					new String[]{loginId});
			return password == null ? "" : password;
		}
	}

	/** 弹出系统设置选项页面 */
	private void Setting() {
		// Opens the settings screen with isLogin true.
		Intent intent = new Intent();
		intent.setClass(mContext, LinkSetParentActivity.class);
		intent.putExtra("isLogin", true);
		mContext.startActivity(intent);
	}

	/** 将传递参数存入平台库 */
	private void saveArgsFromChoose() {
		// Staged keys are copied to current keys; this runs in onCreate, before login and
		// user-pick clicks, and after a successful password check.
		util.setServerName(util.loginchooseservername());
		util.setServerAddress(util.loginchooseserverip());
		util.setServerPort(util.loginchooseserverport());
		util.setServerGUID(util.loginchooseserverguid());
		util.setServerID(util.loginchooseserverid());
		util.setLoginName(util.loginchooseloginname());
		util.setLoginCode(util.loginchooselogincode());
		util.setOperatorid(util.loginchooseoperatorid());
		util.setLoginPassword(util.loginchoosepassword());
		util.setIsManager(util.loginchooseismanager());
	}

	/** 回写参数到Application中 */
	private void setWlbMiddlewareApplicationFromShare() {
		// OPERATORID is written to both WlbMiddlewareApplication and Constants.
		WlbMiddlewareApplication.SERVERNAME = util.getServerName();
		WlbMiddlewareApplication.SERVERADDRESS = util.getServerAddress();
		WlbMiddlewareApplication.SERVERPORT = util.getServerPort();
		WlbMiddlewareApplication.CURRSERVERGUID = util.getServerGUID();
		WlbMiddlewareApplication.OPERATORID = util.getOperatorid();
		Constants.OPERATORID = util.getOperatorid();
		WlbMiddlewareApplication.LOGINNAME = util.getLoginName();
		WlbMiddlewareApplication.NEWUPDATETIME = util.getNewUpdateTime();
		WlbMiddlewareApplication.CURRSERVERID = util.getServerID();
		WlbMiddlewareApplication.LOGINCODE = util.getLoginCode();
		WlbMiddlewareApplication.ISMANAGER = util.getIsManager();
	}

	/**
	 * Writes straight to the current keys, bypassing the loginchoose* staging, with a manager user
	 * and a fixed stored password value.
	 */
	private void setDemoData() {
		util.setServerName(WlbMiddlewareApplication.TESTSERVERNAME);
		util.setServerAddress(WlbMiddlewareApplication.TESTSERVERIP);
		util.setServerPort(WlbMiddlewareApplication.TESTSERVERPORT);
		util.setServerGUID(WlbMiddlewareApplication.TESTSERVERGUID);
		util.setServerID(WlbMiddlewareApplication.TESTSERVERID);
		util.setLoginName("超级管理员");
		util.setLoginCode("1");
		util.setOperatorid("00000");
		util.setLoginPassword("d4703f297aedf447c7dd85db46a3d075");
		util.setIsManager(true);
	}

	/**
	 * 判断所选帐套是否在本地有相应的数据库
	 *
	 * @return true：本地存在相应数据库
	 */
	private Boolean checkLocalServer() {
		// Exact match against the trimmed field, so " Shop A " finds a set named "Shop A".
		Boolean found = false;
		for (int i = 0; i < mServerInfoList.size(); i++) {
			if (mServerInfoList.get(i).name.equals(etServerName.getText().toString().trim())) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * 根据登录用户名找到相应的用户信息
	 *
	 * @param name 用户名
	 * @return 找到相应的用户信息
	 */
	private UserInfo getUserUseLoginName(String name) {
		// name comes trimmed from validate and must equal loginname exactly.
		if (mLoginUserInfoList.size() == 0) {
			setLoginUserInfoList();
		}
		UserInfo userInfo = null;
		for (UserInfo info : mLoginUserInfoList) {
			if (name.equals(info.loginname)) {
				userInfo = info;
				break;
			}
		}
		return userInfo;
	}

	/**
	 * 根据用户id查找用户信息
	 *
	 * @param id 用户id
	 * @return 找到对应的用户信息
	 */
	protected UserInfo getUserUseLoginid(String id) {
		// Both the id and the trimmed displayed name must match, so editing the name after picking
		// a user makes the lookup return null.
		if (mLoginUserInfoList.size() == 0) {
			setLoginUserInfoList();
		}
		UserInfo userInfo = null;
		for (UserInfo info : mLoginUserInfoList) {
			if (id.equals(info.loginid)
					&& etUserName.getText().toString().trim().equals(info.loginname)) {
				userInfo = info;
				break;
			}
		}
		return userInfo;
	}

	/**
	 * 验证用户名密码是否正确
	 *
	 * @return true:验证成功
	 */
	private boolean validate() {
		// Checks run in order: the account set must exist locally, the name must be non-empty,
		// then the user is found by picked id or typed name and isPasswordRight decides. A user
		// who cannot be found clears the staged login and turns auto-password off.
		boolean flag = false;
		System.out.println("current guid  " + WlbMiddlewareApplication.CURRSERVERGUID);
		String loginName = etUserName.getText().toString().trim();
		String loginPassword = etPassword.getText().toString();
		if (false == checkLocalServer()) {
			showToast(R.string.nolocalserverfound);
		} else if (TextUtils.isEmpty(loginName)) {
			// 判断用户名是否为空
			DialogFactory.ToastDialog(mContext, R.string.login, R.string.usernamepswdnotnull);
		} else if (TextUtils.isEmpty(loginPassword)) {
			if (loginid.equals("")) {
				UserInfo info = getUserUseLoginName(loginName);
				if (info == null) {
					showToast(R.string.nousername);
					clearLocalUserInfo();
				} else {
					flag = isPasswordRight(info);
				}

			} else {
				UserInfo info = getUserUseLoginid(loginid);
				if (info == null) {
					showToast(R.string.nousername);
					clearLocalUserInfo();
				} else {
					flag = isPasswordRight(info);
				}
			}
		} else {
			if (loginid.equals("")) {
				UserInfo info = getUserUseLoginName(loginName);//直接输入用户名的情况
				if (info == null) {
					showToast(R.string.nousername);
					clearLocalUserInfo();
				} else {
					flag = isPasswordRight(info);
				}
			} else {//选择登陆用户的情况
				UserInfo userInfo = getUserUseLoginid(loginid);
				if (userInfo == null) {
					showToast(R.string.nousername);
					clearLocalUserInfo();
				} else {
					flag = isPasswordRight(userInfo);
				}
			}
		}

		return flag;
	}

	/**
	 * 判断用户密码是否正确
	 *
	 * @param info 用户信息
	 * @return true:密码正确
	 */
	public boolean isPasswordRight(UserInfo info) {
		// In auto mode the saved password is compared as stored, and a mismatch also turns auto
		// mode off; otherwise the typed text goes through ComFunc.stringToMD5 first. On success
		// the user is staged and made current, so loginProcess reads the new user. An empty
		// loginid returns false without a toast.
		boolean flag = false;
		if (!info.loginid.equals("")) {
			String password = getRightPasswordFromDB(info.loginid);
			if (util.getIsAutoPasswd()) {
				if (!util.getLoginPassword().equals(password)) {
					util.setIsAutoPasswd(false);
					showToast(R.string.pswdwrong);
					return flag;
				}
			} else {
				if (!ComFunc.stringToMD5(etPassword.getText().toString()).equals(password)) {
					showToast(R.string.pswdwrong);
					return flag;
				}
			}
			saveToLocal(info.loginid, info.loginname, password, info.logincode, info.ismanager);
			saveArgsFromChoose();
			flag = true;
		}
		return flag;
	}

	/**
	 * The static fields are filled first; the version check then decides whether login continues.
	 */
	public void loginProcess() {
		// 设置数据
		setWlbMiddlewareApplicationFromShare();
		// 判断版本
		VersionJudge();
	}

	/**
	 * Marks auto-password on so that the next launch can log in without input.
	 */
	protected void toMain(boolean isDemoServer) {
		util.setIsAutoPasswd(true);
	}

	/**
	 * 判断版本
	 */
	private void VersionJudge() {
		// Sends FuncType=getversion and version=VERSION_TOSERVER. "accountbigger" or
		// "mobilebigger" stops login with a message and turns auto-password off, "serverbigger"
		// starts DownloadManage, and any other value goes to toMain. An HTTP error also goes to
		// toMain, so login finishes without a reply; a JSON error does nothing.
		HttpUtils.httpGetObject(mContext, new String[] { "FuncType" },
				new String[] { "getversion" }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							Log.i("doHttpSucess", result.toString());
							if(result.getString("version").equals("accountbigger")){
								util.setIsAutoPasswd(false);
								// 账套版本大
								ToastUtil.showMessage(mContext,result.getString("msg"));

							}else if(result.getString("version").equals("mobilebigger")){
								//手机版本大
								util.setIsAutoPasswd(false);
								ToastUtil.showMessage(mContext,R.string.mobilebigger);
							}else if(result.getString("version").equals("serverbigger")){
								// 服务器版本大
								DownloadManage downManger=new DownloadManage(mContext,true);
								downManger.checkDownload();
							}else{
								//版本相等
								toMain(isDemoServer());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						// Returning true lets the request go ahead with the added version pair.
						nameValuePairs.add(new BasicNameValuePair("version",
								WlbMiddlewareApplication.VERSION_TOSERVER));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {
						toMain(isDemoServer());
					}
				}, false);

	}

	/**
	 * @param operatorid 用户id
	 * @param loginName 用户名
	 * @param md5Password 密码
	 * @param logincode 用户代码
	 * @param ismanager 是否管理员
	 */
	public void saveToLocal(String operatorid, String loginName, String md5Password,
							String logincode, boolean ismanager) {
		util.setLoginchooseoperatorid(operatorid);
		util.setLoginchooseloginname(loginName);
		util.setLoginchoosepassword(md5Password);
		util.setLoginchooselogincode(logincode);
		util.setLoginchooseismanager(ismanager);
	}

	/**
	 * Clears the staged user only; the current keys are left untouched.
	 */
	private void clearLocalUserInfo() {
		util.setIsAutoPasswd(false);
		util.setLoginchooseoperatorid("");
		util.setLoginchooseloginname("");
		util.setLoginchoosepassword("");
		util.setLoginchooselogincode("");
		util.setLoginchooseismanager(false);
	}

	@Override
	public void onBackPressed() {
		// Logs out only when the base class's isDoubleClick returns true.
		if (isDoubleClick(mContext)) {
			doLogOut();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_btn_login:
				// Makes a set chosen in getAccount current before the lists are read by guid.
				saveArgsFromChoose();
				loginButtonClicked();
				break;
			case R.id.login_ll_account:
			case R.id.login_imgbtn_account:
				setServerInfoList();
				getAccount();
				break;
			case R.id.login_ll_user:
			case R.id.login_imgbtn_user:
				saveArgsFromChoose();
				setLoginUserInfoList();
				chooseUser();
				break;
			case R.id.login_btn_settings:
				Setting();
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		StatService.onPageStart(this, "LoginSysActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "LoginSysActivityp");
	}

	/**
	 * One row of t_sys_serverlist as mapped in setServerInfoList.
	 */
	class SeverInfo {
		private int id;
		private String name;
		private String address;
		private String port;
		private String guid;
	}

	class UserInfo {
		private String loginid;
		private String loginname;
		private String logincode;
		private boolean ismanager;

		UserInfo() {
		}

		UserInfo(String loginid, String loginname, String logincode, boolean ismanager) {
			this.loginid = loginid;
			this.loginname = loginname;
			this.logincode = logincode;
			this.ismanager = ismanager;
		}
	}
}
