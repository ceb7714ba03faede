/*
 * Main home screen of the car-sale app. On create it picks a layout, wires six section buttons,
 * seeds and shows a quick-menu grid filtered by permissions, and starts background services. When
 * the user has just logged in against a new enough server, it also asks the server whether base
 * info changed and downloads the differences. Section buttons fill the shared menuList/menuTitle
 * fields and show them in a dialog; item clicks go through dealWithMenu, which opens activities or
 * dialogs, connects the barcode scanner, or starts network flows (addCtype, or a location fix
 * followed by billSaleByOrder). Permissions are rows in the local t_base_menulimit table for the
 * current operator, and quick-menu choices are preference keys scoped by server guid and operator.
 */
package com.nordenia.wlbcarsale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.bills.CarSaleBillList;
import com.nordenia.wlbcommon.auditbill.AuditBillMain;
import com.nordenia.wlbcommon.bills.SaleOrderBillList;
import com.nordenia.wlbcommon.service.ServiceHelper;
import com.nordenia.wlbcommon.util.DialogUtil;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.bluetooth.MyBluetoothManager;
import com.nordenia.wlbmiddleware.common.CircleImageView;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbcommon.model.SubmenuModel;
import com.nordenia.wlbmiddleware.task.BaseInfoAsyncLoaderParent;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;
import com.umeng.fb.FeedbackAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSaleMainActivity extends CarSaleParent implements View.OnClickListener{

	/**
	 * Badge for the audit count: GONE without permission, INVISIBLE while loading or when zero,
	 * VISIBLE with the count otherwise.
	 */
	private TextView tv_auditcount;// 全部审核业务的数量
	private Button btn_bills, btn_search, btn_report, btn_storemanagement,
			btn_companyplatform, btn_sysmanagement;// 单据，查询，报表，仓库管理，公司平台，系统管理

	/**
	 * The grid, its adapter and quickmenulist work as a unit: the adapter reads the outer
	 * quickmenulist field on every call, so replacing the field and notifying the adapter
	 * refreshes the grid.
	 */
	private GridView list_quickmenu;//快捷菜单的gridView
	private ArrayList<QuickMenuModel> quickmenulist;//快捷菜单集合
	/**
	 * Built in onCreate with one entry per vchtype/menuid pair; passed to AddQuickMenuActivity and
	 * to QuickMenuModel to decide which quick menus may appear.
	 */
	private ArrayList<QuickMenuLimit> quickmenulimits;//快捷菜单权限集合
	private QuickMenuAdapter adapter;//快捷菜单适配器
	/**
	 * Created in onCreate with a listener that handles only the first fix of each request;
	 * requestLocClick starts it, and it is stopped after that fix and again in onDestroy.
	 */
	LocationClient mLocClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView because Android only accepts window
		// features before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// One specific device model gets the smaller layout; both layouts must define every id
		// looked up below, or findViewById returns null and setOnClickListener throws.
		if (Build.MODEL.equals("ww808_emmc")) {
			setContentView(R.layout.activity_main_metro_small);
		} else {
			setContentView(R.layout.activity_main_metro);
		}
		tv_auditcount = (TextView) findViewById(R.id.tv_audit_msg_count);
		btn_bills = (Button) findViewById(R.id.btn_bills);
		btn_bills.setOnClickListener(this);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		btn_report = (Button) findViewById(R.id.btn_report);
		btn_report.setOnClickListener(this);
		btn_storemanagement = (Button) findViewById(R.id.btn_storemanagement);
		btn_storemanagement.setOnClickListener(this);
		btn_companyplatform = (Button) findViewById(R.id.btn_companyplatform);
		btn_companyplatform.setOnClickListener(this);
		btn_sysmanagement = (Button) findViewById(R.id.btn_sysmanagement);
		btn_sysmanagement.setOnClickListener(this);

		list_quickmenu = (GridView) findViewById(R.id.list_quickmenu);
		// Must run before dealWithQuickMenuDisplay so the first-run default selections are saved
		// before the selection is read.
		setDefaultQuickMenu();
		dealWithQuickMenuDisplay();

		ServiceHelper serviceHelper = new ServiceHelper(industrytradeApplication,
				mContext, new SharePreferenceUtil(mContext,
						WlbMiddlewareApplication.SAVE_FILENAME));
		serviceHelper.initService();

		if (db == null || db.getDatabase() == null) {
			db = SQLiteTemplate.getDBInstance();
		}

		if (db != null && db.getDatabase() != null) {

			// The third flag is true only when the operator has at least one row in
			// t_sys_shortcutmenu; without a usable database all three flags are false.
			industrytradeApplication
					.startService(getServerConfigByInteger(getRString(R.string.autosign)) == 1,// 自动签到
							getConfigByBoolean("bautogetinfo"),// 自动获取信息
					db.getIntFromSQL(
							"select count(1) from t_sys_shortcutmenu where loginid=?",
									new String[] {
								WlbMiddlewareApplication.OPERATORID}) > 0);
		} else {
			industrytradeApplication.startService(false, false, false);
		}
		// Kept in a field because showFeedback later opens the feedback screen through the same
		// agent.
		agent = new FeedbackAgent(mContext);
		agent.sync();
		


		SharePreferenceUtil util = new SharePreferenceUtil(mContext,
				WlbMiddlewareApplication.SAVE_FILENAME);

		// 发送基本信息是否变更的请求
		if (getServerConfigByFloat("CMGMVersion") >= 15.1
				&& ComFunc.isNetworkAvailable(this)
				&& util.getBoolean("fromcarsalelogin")) {
			util.remove("fromcarsalelogin");
			 // Set before isBaseinfoChanged because its success path calls downloadDiff with this
			 // URL.
			 urlString = String
					.format("http://%s:%s/uPhoneServer.pas",
							WlbMiddlewareApplication.SERVERADDRESS,
							WlbMiddlewareApplication.SERVERPORT);
			isBaseinfoChanged();
		}

		if (db == null || db.getDatabase() == null) {
			db = SQLiteTemplate.getDBInstance();
		}

		if (db != null && db.getDatabase() != null) {
			// unitCount is the highest nunit in t_base_ptypeunit, or 2 when no database is
			// available.
			WlbMiddlewareApplication.unitCount = db.getIntFromSQL("select max(nunit)  from  t_base_ptypeunit ",
							null);

		} else {
			WlbMiddlewareApplication.unitCount = 2;
		}
		mLocClient = initLocationGetAddress(new ActivitySupportParent.OnMyLocationListenner() {

			@Override
			public void doReceiveLocation(BDLocation location) {
				// Stopping after the first fix means each requestLocClick yields exactly one
				// billSaleByOrder call.
				billSaleByOrder(location.getLatitude(), location.getLongitude());
				mLocClient.stop();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLocClient != null)
			mLocClient.stop();
	}

	/**
	 * @summary 判断该用户是否具有访问该菜单的权限
	 * @param menuid
	 * @return boolean
	 */
	private boolean hasPermission(String menuid) {
		// Releases the shared database instance and obtains it again before every check. It
		// returns true only when a row exists for this menu id and the operator id, and false when
		// there is no application instance or no database.
		boolean isexists = false;
		System.out.println(WlbMiddlewareApplication.OPERATORID);
		if (WlbMiddlewareApplication.getInstance() != null) {
			SQLiteTemplate.freeDBInstance();
			this.db = null;
			if (db == null || db.getDatabase() == null) {
				db = SQLiteTemplate.getDBInstance();
			}
			if (db != null && db.getDatabase() != null)
				isexists = db.isExistsBySQL("select * from t_base_menulimit where menuid=? and loginid=?",
								new String[] {
										menuid,
										WlbMiddlewareApplication.OPERATORID});
		}

		return isexists;
	}

	/**
	 * Called from onResume, so the count is fetched again each time the screen returns. GONE
	 * removes the badge from the layout for users without permission 610; INVISIBLE keeps its
	 * space while the request runs.
	 */
	private void initAuditCount() {
		if (!hasPermission("610")) {
			tv_auditcount.setVisibility(View.GONE);
		} else {
			tv_auditcount.setVisibility(View.INVISIBLE);
			 HttpUtils.httpGetObject(mContext
					 ,new String[] { "FuncType" }
					 ,new String[] { "getbillauditingcount" }
					 ,-1,
						new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

							@Override
							public void doHttpSucess(JSONObject result) {
								try {
									String billqty = result
											.getString("billqty");
									// Example: billqty "0" or empty keeps the badge hidden; "150"
									// becomes "99+"; "7" shows as 7.
									if (TextUtils.isEmpty(billqty)
											|| "0".equals(billqty.trim())) {
										tv_auditcount.setVisibility(View.INVISIBLE);
										tv_auditcount.setText(String
												.valueOf(billqty));
									} else {
										if (Integer.parseInt(billqty) > 99) {
											billqty = "99+";
										}
										tv_auditcount.setText(billqty);
										tv_auditcount.setVisibility(View.VISIBLE);
									}
								} catch (JSONException e) {
									tv_auditcount.setVisibility(View.INVISIBLE);
								}

							}
						}, new HttpAsyncTaskBase.OnHttpProcessListener() {

							@Override
							public boolean doHttpProcess(
									List<NameValuePair> nameValuePairs) {
								// No extra parameters beyond FuncType; returning true lets the
								// request proceed.
								return true;
							}
						}, new HttpAsyncTaskBase.OnHttpErroListener() {

							@Override
							public void doHttpError() {
								tv_auditcount.setVisibility(View.INVISIBLE);
							}
						},false);
		}
	}

	/**
	 * @summary 设置快捷菜单的默认显示
	 */
	private void setDefaultQuickMenu() {
		
		// Keys are scoped as quickmenu_<serverguid>_<operator>_<vchtype>. The marker key is saved
		// even when neither menu is permitted, so defaults are applied once per server/operator
		// pair. Example: with menus 4 and 5 permitted, the _151 and _11 keys are set to true,
		// matching the menuid-to-vchtype pairs in quickmenuLimits.
		SharePreferenceUtil util=new SharePreferenceUtil(this, WlbMiddlewareApplication.SAVE_FILENAME);
		boolean alreadySetDefaultQuickMenu=util.contains("quickmenu_setdefault_"+WlbMiddlewareApplication.CURRSERVERGUID+"_"+WlbMiddlewareApplication.OPERATORID);
		if(!alreadySetDefaultQuickMenu){
			//有权限时默认显示151和11两个快捷菜单
			if(menuLimited("4")){
				util.save("quickmenu_"+WlbMiddlewareApplication.CURRSERVERGUID+"_"+WlbMiddlewareApplication.OPERATORID+"_151", true);
			}
			if(menuLimited("5")){
				util.save("quickmenu_"+WlbMiddlewareApplication.CURRSERVERGUID+"_"+WlbMiddlewareApplication.OPERATORID+"_11", true);
			}
			util.save("quickmenu_setdefault_"+WlbMiddlewareApplication.CURRSERVERGUID+"_"+WlbMiddlewareApplication.OPERATORID,true);
		}
		
	}
	
	private void dealWithQuickMenuDisplay(){
		quickmenulimits=quickmenuLimits();
		// When no entry is permitted, both the separator and the grid are hidden and no adapter is
		// created.
		if(!hasQuickMenuLimit(quickmenulimits)){//快捷菜单都没有权限则不显示快捷菜单
			findViewById(R.id.line).setVisibility(View.GONE);
			list_quickmenu.setVisibility(View.GONE);
		}else{
			initQuickMenu();
		}
	}
	
	/**
	 * Returns at the first permitted entry; an empty list gives false.
	 */
	private boolean hasQuickMenuLimit(ArrayList<QuickMenuLimit> limits) {
		for (QuickMenuLimit limit : limits) {
			if (limit.haslimit) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts matching rows and treats only a count of exactly 1 as permitted, so 0 or several rows
	 * give false. Any exception also gives false. Unlike hasPermission, it reuses the current db
	 * instance when it is open.
	 */
	private boolean menuLimited(String id) {
		boolean ishave = false;
		try {
			if (WlbMiddlewareApplication.getInstance() != null) {
				if (db == null || db.getDatabase() == null)
					db = SQLiteTemplate.getDBInstance();
				if (db != null && db.getDatabase() != null) {
					int isLimited = db
							.getIntFromSQL(
									" select count(1) from t_base_menulimit where menuid=? and loginid=? ",
									new String[] { id,
											WlbMiddlewareApplication.OPERATORID });
					if (isLimited == 1) {
						ishave = true;
					}
				}
			}
		} catch (Exception e) {
			ishave = false;
		}
		return ishave;
	}
	
	/**
	 * Maps each vchtype to the menu id that grants it. A HashMap does not keep insertion order, so
	 * the list order does not follow the put calls. Each of the nine entries runs one menuLimited
	 * query.
	 */
	private ArrayList<QuickMenuLimit> quickmenuLimits(){
		ArrayList<QuickMenuLimit> lists=new ArrayList<QuickMenuLimit>();
		HashMap<Integer,Integer> vchtypeAndMenuidMap=new HashMap<Integer,Integer>();
		vchtypeAndMenuidMap.put(150,1);
		vchtypeAndMenuidMap.put(34,2);
		vchtypeAndMenuidMap.put(6, 3);
		vchtypeAndMenuidMap.put(151, 4);
		vchtypeAndMenuidMap.put(11, 5);
		vchtypeAndMenuidMap.put(100, 20);
		vchtypeAndMenuidMap.put(45, 6);
		vchtypeAndMenuidMap.put(4, 7);
		vchtypeAndMenuidMap.put(21, 8);
		Set<Integer> keys=vchtypeAndMenuidMap.keySet();
		for (Iterator<Integer> it = keys.iterator(); it.hasNext();) {// 遍历vchtype与menuid的对应表
			Integer vchtype=it.next();
			Integer menuid= vchtypeAndMenuidMap.get(vchtype);
			QuickMenuLimit limitModel=new QuickMenuLimit();
			limitModel.vchtype=vchtype;
			limitModel.menuid=menuid;
			limitModel.haslimit=menuLimited(""+menuid);
			lists.add(limitModel);
		}
		return lists;
	}
	
	private void initQuickMenu(){
		// quickmenulimits must already be set, because the selection is checked against those
		// limits.
		quickmenulist=QuickMenuModel.quickMenusSelected(this, quickmenulimits);
		adapter=new QuickMenuAdapter(this);
		list_quickmenu.setAdapter(adapter);
	}
	
	/**
	 * Returns without a request when no current server guid or database is available. It sends the
	 * newest updatetag of six base tables plus the ptypeunit row count, so the server can return
	 * only the changed rows as a stream.
	 */
	protected void downloadDiff(String url, String dbguid,
			final boolean aLoginFlag) {
		if (WlbMiddlewareApplication.CURRSERVERGUID == null
				|| WlbMiddlewareApplication.CURRSERVERGUID.equals("")) {
			return;
		}

		// A local database handle opened for the current server guid; it shadows the activity's db
		// field inside this method.
		final SQLiteTemplate db = SQLiteTemplate
				.getDBInstance(WlbMiddlewareApplication.CURRSERVERGUID);
		if (db == null || db.getDatabase() == null)
			return;
		final String _dbguid = dbguid;
		String funType = "GetDiffData";

		String ptypeUpdateTag = db.getStringFromSQL(
				"select max(updatetag) from t_base_ptype", new String[] {});
		String btypeUpdateTag = db.getStringFromSQL(
				"select max(updatetag) from t_base_btype", new String[] {});
		String employeeupdate = db.getStringFromSQL(
				"select max(updatetag) from t_base_employee", new String[] {});
		String stockUpdateTag = db.getStringFromSQL(
				"select max(updatetag) from t_base_stock", new String[] {});
		String depupdatetag = db.getStringFromSQL(
				"select max(updatetag) from t_base_department", new String[] {});
		String atypeupdatetag = db.getStringFromSQL(
				"select max(updatetag) from t_base_atypecw", new String[] {});

		int ptypeunitcount = db.getIntFromSQL(
				"select count(*) from t_base_ptypeunit", new String[] {});
		
		// Passes no process or error listener, so a failed request produces no message here.
		HttpUtils.httpGetStream(this, url,
				new String[] { "connectsys", "FuncType", "guid", "version",
						"Ptype", "Btype", "Etype", "Stock", "Department",
						"Atypecw", "ptypeunitcount" },
				new String[] { WlbMiddlewareApplication.CONNECTSYS, funType,
						_dbguid, WlbMiddlewareApplication.VERSION_TOSERVER,
						ptypeUpdateTag, btypeUpdateTag, employeeupdate,
						stockUpdateTag, depupdatetag, atypeupdatetag,
						Integer.toString(ptypeunitcount) }, 0, 0,
				new HttpAsyncTaskBase.OnHttpSucessListener<InputStream>() {

					@Override
					public void doHttpSucess(InputStream result) {
						doDownloadDiffSuccess(_dbguid, true, result);
					}

				}, null, false);

	}

	protected void doDownloadDiffSuccess(String dbguid, boolean aLoginFolw,
			InputStream result) {
		// The loader consumes the stream in the background; onLoaded records the current date as
		// the new update time, both in the static field and in preferences.
		BaseInfoAsyncLoaderParent syn = new BaseInfoAsyncLoaderParent(mContext,
				dbguid, aLoginFolw, new BaseInfoAsyncLoaderParent.OnLoaded() {

					@Override
					public void onLoaded() {
						SharePreferenceUtil util = new SharePreferenceUtil(
								mContext, WlbMiddlewareApplication.SAVE_FILENAME);
						WlbMiddlewareApplication.NEWUPDATETIME = ComFunc
								.getNowDate();
						util.setNewUpdateTime(WlbMiddlewareApplication.NEWUPDATETIME);
					}
				});
		syn.execute(result);
	}

	private void showUpdateOrNotDialog() {
		
		// Confirming starts downloadDiff with the URL built in onCreate; cancelling just closes
		// the dialog.
		new AlertDialog.Builder(mContext)
				.setMessage("检测到有基本信息变动，是否同步数据？")
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								downloadDiff(urlString,
										WlbMiddlewareApplication.CURRSERVERGUID,
										false);
							}
						}).setNegativeButton(getString(R.string.cancel), null)
				.show();
	}

	/**
	 * Shows the loading text while asking the server whether base info changed. A response with
	 * code "0" and isupdated true starts downloadDiff directly, without asking the user. Parse
	 * errors are only printed, and network errors are ignored.
	 */
	private void isBaseinfoChanged() {

		HttpUtils.httpGetObject(mContext,
				 new String[] { "FuncType" }, new String[] { "isbaseinfochanged" },
				 R.string.loading_ischeckingupdate,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							if (result.getString("code").trim().equals("0")) {
								Boolean isBool = result.getBoolean("isupdated");
								if (isBool) {
									downloadDiff(urlString,
											WlbMiddlewareApplication.CURRSERVERGUID,
											false);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						// Adds one JSON parameter holding the newest updatetag of the same six
						// tables that downloadDiff sends. Any exception is printed and the request
						// still proceeds, without the json parameter if the failure came before
						// the add.
						try {
							JSONObject json = new JSONObject();
							SQLiteTemplate db = SQLiteTemplate
									.getDBInstance(WlbMiddlewareApplication.CURRSERVERGUID);
							String ptypeUpdateTag = db
									.getStringFromSQL(
											"select max(updatetag) from t_base_ptype",
											new String[] {});

							json.put("ptype", ptypeUpdateTag);

							String btypeUpdateTag = db
									.getStringFromSQL(
											"select max(updatetag) from t_base_btype",
											new String[] {});

							json.put("btype", btypeUpdateTag);

							String employeeupdate = db
									.getStringFromSQL(
											"select max(updatetag) from t_base_employee",
											new String[] {});

							json.put("employee", employeeupdate);

							String stockUpdateTag = db
									.getStringFromSQL(
											"select max(updatetag) from t_base_stock",
											new String[] {});

							json.put("stock", stockUpdateTag);

							String depupdatetag = db
									.getStringFromSQL(
											"select max(updatetag) from t_base_department",
											new String[] {});

							json.put("department", depupdatetag);

							String atypeupdatetag = db
									.getStringFromSQL(
											"select max(updatetag) from t_base_atypecw",
											new String[] {});

							json.put("atypecw", atypeupdatetag);

							nameValuePairs.add(new BasicNameValuePair("json",json.toString()));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
					
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					
					@Override
					public void doHttpError() {
						
					}
				},false);

	}

	/**
	 * 处理菜单点击
	 * 
	 * @param list
	 * @param position
	 */
	private void dealWithMenu(List<SubmenuModel> list, int position) {
			// Special negative ids are checked before the generic launch path. A param of -1 means
			// no pageparam extra is added.
			if (list.get(position).id.compareTo("-2") == 0) {
				//连接条码扫描器
				MyBluetoothManager.getInstance(mContext).getBluetoothDevice(
						MyBluetoothManager.BluetoothDeviceType.BAR_CODE_SCANNER);
			} else {
				Intent intent = new Intent();
				if (list.get(position).param != -1) {
					intent.putExtra("pageparam", list.get(position).param);
				}

				if (list.get(position).id.compareTo("-506") == 0) {// 注销系统
					showLogoutDialog();

				} else if (list.get(position).id.compareTo("-504") == 0) {// 意见反馈
					showFeedback();

				} else if (list.get(position).id.compareTo("-507") == 0) {
					isExit();

				} else if (list.get(position).id.compareTo("105") == 0) {
					// The intent and target class are kept in fields because addCtype's
					// asynchronous success callback uses them after this method returns.
					addCtypeintent = intent;
					clsaddCtype = list.get(position).cls;
					addCtype();
				} else if (list.get(position).id.compareTo("20") == 0) {// 定位后按单销售
					// Menu 20 does not open a screen directly; the location listener set in
					// onCreate continues into billSaleByOrder.
					requestLocClick(mLocClient);
				}   else {// 其他权限菜单，进入系统

					// Blocks menus 101, 301 and 307 when the app version code is 23 and the
					// server's DBVersion is lower. Example: VERSION_TOSERVER "23" with DBVersion
					// 22 shows the update-server toast.
					if (Integer.valueOf(WlbMiddlewareApplication.VERSION_TOSERVER) == 23
							&& getServerConfigByInteger("DBVersion") < Integer
									.valueOf(WlbMiddlewareApplication.VERSION_TOSERVER)
							&& (list.get(position).id.equals("101")
									|| list.get(position).id.equals("301")|| list.get(position).id.equals("307"))) 
					{
						Toast.makeText(mContext, R.string.please_update_server,
								Toast.LENGTH_SHORT).show();
					} else {
						intent.setClass(mContext, list.get(position).cls);

						mContext.startActivity(intent);
					}
				}
			}
	}

	/**
	 * 获取按单销售
	 */
	private void billSaleByOrder(final double latitude, final double longitude) {
		// Sends the coordinates with the request. The response field "type" selects which activity
		// to open, and the coordinates are forwarded to it as string extras.
		if (!ComFunc.isNetworkAvailable(mContext)) {
			showToast(R.string.network_error);
			return;
		}

		HttpUtils.httpGetObject(mContext,
				 new String[] { "FuncType" }, new String[] { "getsalebyorderlisttype" },
				-1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							Intent intent = new Intent();
							// "morectype" opens client selection by location; any other type opens
							// bill selection by client. Both live in the com.nordenia.wlbcarsalemenu
							// package.
							if (result.get("type").equals("morectype")) {
								System.out.println("carsalemain   to more type");
								ComponentName componetName = new ComponentName(
										"com.nordenia.wlbcarsalemenu",
										"com.nordenia.wlbcarsale.bills.ChooseClientWithLocation");
								intent.setComponent(componetName);
							} else {
								ComponentName componetName = new ComponentName(
										"com.nordenia.wlbcarsalemenu",
										"com.nordenia.wlbcarsale.bills.ChooseBillWithCtype");
								intent.setComponent(componetName);
							}
							intent.putExtra("longitude",String.valueOf(longitude));
							intent.putExtra("latitude",String.valueOf(latitude));

							mContext.startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
						nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						showToast(R.string.connect_error);
					}
				},false);
	}

	// 获取新增ctype的默认值后打开新增界面
	private void addCtype() {
		// Fetches default values from the server, copies cpartype, cparcode and cpartypeid into
		// the stored intent, then opens the stored class.
		if (!ComFunc.isNetworkAvailable(mContext)) {
			showToast(R.string.network_error);
			return;
		}

		HttpUtils.httpGetObject(mContext,
				 new String[] { "FuncType" }, new String[] { "getaddctypedefaultvalue" },
				-1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							addCtypeintent.putExtra("cpartype",result.getString("cpartype"));
							addCtypeintent.putExtra("cparcode", result.getString("cparcode"));
							addCtypeintent.putExtra("cpartypeid",result.getString("cpartypeid"));
							addCtypeintent.setClass(mContext, clsaddCtype);
							mContext.startActivity(addCtypeintent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						showToast(R.string.connect_error);
					}
				},false);
	}

	// 注销系统
	public void showLogoutDialog() {
		// On confirm it switches the user, logs out, opens the login screen with isReload set, and
		// finishes this activity, in that order.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.menu_detail_logout)
				.setPositiveButton(getRString(R.string.determine),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								changeUser();
								doLogOut();
								Intent intent = new Intent();
								intent.setClass(mContext.getApplicationContext(), LoginSysActivity.class);
								intent.putExtra("isReload", true);
								mContext.startActivity(intent);
								finish();
							}
						})
				.setNegativeButton(getRString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	private void showFeedback() {
		agent.startFeedbackActivity();
	}

	Intent addCtypeintent;
	Class<?> clsaddCtype;

	public void onClick(View v) {
		// Each section writes the shared menuList and menuTitle fields, which the dialog's click
		// listener reads later. Search and report return early, so only the remaining sections
		// reach the common dialog at the end.
		SubMenus subMenus = new SubMenus(mContext);
		int id = v.getId();
		if (id == R.id.btn_bills) {// 单据
			menuTitle = getRString(R.string.menu_bills);
			menuList = subMenus.Bills();
		} else if (id == R.id.btn_search) {// 查询
			// Search opens the audit screen only with permission 610; otherwise it shows the
			// no-permission toast.
			if (hasPermission("610")) {
				Intent intent = new Intent();
				intent.setClass(mContext, AuditBillMain.class);
				startActivity(intent);
				return;
			} else {
				showToast(R.string.menu_nolimite);
				return;
			}
		} else if (id == R.id.btn_report) {// 报表
			menuTitle = getRString(R.string.menu_report);
			menuList = subMenus.Report();
			if (menuList.size() == 0) {
				showToast(R.string.menu_nolimite);
				return;
			}
			// Reports use a separate item layout for the dialog, so they are shown here and the
			// method returns before the common dialog.
			DialogUtil.showItemDialog(mContext, R.layout.layout_submenus_dialog_item, menuList,
					menuTitle, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dealWithMenu(menuList, which);
						}
					});
			return;
		} else if (id == R.id.btn_storemanagement) {// 库存管理
			menuTitle = getRString(R.string.menu_storemanagement);
			menuList = subMenus.Storemanagement();
		} else if (id == R.id.btn_companyplatform) {// 公司平台
			menuTitle = getRString(R.string.menu_companyplatform);
			menuList = subMenus.Companyplatform();
		} else if (id == R.id.btn_sysmanagement) {// 系统管理
			menuTitle = getRString(R.string.menu_sysmanagement);
			menuList = subMenus.Sysmanagement();
		}
		// An empty submenu list means the user has no permission for anything in that section.
		if (menuList.size() == 0) {
			showToast(R.string.menu_nolimite);
		} else {
			DialogUtil.showItemDialog(mContext, menuList, menuTitle,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dealWithMenu(menuList, which);
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		if (isDoubleClickToBack(mContext)) {
			// Moves the task to the background instead of finishing, so the home screen stays
			// alive; the parent's double-click check decides when this happens.
			moveTaskToBack(true);
		}
	}

	@Override
	protected void pluginDeal() {
		// Fills each static only when it is still null, before super.pluginDeal, so values set
		// elsewhere take precedence. VERSION_TOSERVER comes from the package version code and
		// stays null if the package lookup fails.
		if (WlbMiddlewareApplication.TEXT_SYSDB == null) {
			WlbMiddlewareApplication.TEXT_SYSDB = "text_sysdb";
		}

		if(WlbMiddlewareApplication.VERSION_TOSERVER == null){
			try {
				PackageInfo pinfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				int versionCode = pinfo.versionCode;
				WlbMiddlewareApplication.VERSION_TOSERVER = String
						.valueOf(versionCode);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		if (WlbMiddlewareApplication.SAVE_FILENAME == null) {
			WlbMiddlewareApplication.SAVE_FILENAME = "saveFileNamecarsale";
		}

		
		super.pluginDeal();
	}

	/**
	 * Shared between onClick and the dialog listener that passes it to dealWithMenu.
	 */
	private List<SubmenuModel> menuList;
	String menuTitle = "";
	FeedbackAgent agent;

	@Override
	protected void BackTitleClick() {//返回监听
		this.finish();
	}
	/**
	 * Stays empty unless the login branch in onCreate builds the server URL.
	 */
	private String urlString = "";

	@Override
	public void onResume() {
		super.onResume();
		initAuditCount();
		// Page start and end are recorded under the same name in onResume and onPause, so each
		// visit is one matched pair.
		StatService.onPageStart(this, "CarSaleMainActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "CarSaleMainActivityp");
	}
	/**
	 * Backed by the outer quickmenulist rather than its own copy.
	 */
	class QuickMenuAdapter extends BaseAdapter{

		Context mContext;
		public QuickMenuAdapter() {
		};
		public QuickMenuAdapter(Context context) {
			mContext = context;
		};
		@Override
		public int getCount() {
			return quickmenulist.size();
		}

		@Override
		public QuickMenuModel getItem(int position) {
			return quickmenulist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// 每次都重新创建视图，不复用convertView
			if (true) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_main_submenu, null);
				holder.img_menuname = (CircleImageView)convertView.findViewById(R.id.img_menuname);
				holder.tv_menuname = (TextView)convertView.findViewById(R.id.tv_menuname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final QuickMenuModel model = getItem(position);
			
			
			// vchtype 0 opens the quick-menu editor for request code 1, and 100 starts a location
			// request (the vchtype mapped to menu 20). 151 opens the sale order list; any other
			// vchtype opens the car-sale bill list with pageparam set to that vchtype.
			holder.img_menuname.setBackgroundResource(model.picture);
			holder.tv_menuname.setText(model.name);
			holder.img_menuname.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(model.vchtype==0){
						Intent intent = new Intent(mContext,AddQuickMenuActivity.class);
						intent.putExtra("limits", quickmenulimits);
						startActivityForResult(intent, 1);
					}else if(model.vchtype==100){
						requestLocClick(mLocClient);
					}else{
						Intent intent=new Intent();
						if(model.vchtype==151){
							intent.setClass(mContext, SaleOrderBillList.class);
						}else{
							intent.setClass(mContext, CarSaleBillList.class);
						}
						intent.putExtra("pageparam", model.vchtype);
						startActivity(intent);
					}
				}
			});
			
			return convertView;
		}
		
		class ViewHolder{
			private CircleImageView img_menuname;//菜单图标
			private TextView tv_menuname;//菜单名称
        }
	}
	
	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
		// Only request 1 with RESULT_OK is handled: limits are rebuilt from the database and the
		// selection is read again before the grid is notified. Other results are ignored.
		if (resultcode == Activity.RESULT_OK) {
			switch (requestcode) {
			case 1:
				quickmenulist=QuickMenuModel.quickMenusSelected(this, quickmenuLimits());
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}
}
