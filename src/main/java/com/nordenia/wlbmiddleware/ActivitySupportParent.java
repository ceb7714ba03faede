/*
 * Base activity for the app's screens. onCreate sets up the shared settings file name, the
 * database handle, the preferences helper and the up button, with the pluginDeal hook before and
 * the setPlugin hook after. Subclasses then get helpers that read the config tables, check menu
 * permissions, and pick dates into the m* fields followed by a SetSelectDate call. Other helpers
 * open BaseInfoActivity for a result with fixed request codes, show a flat title bar and drive a
 * location client. changeUser, doLogOut and isExit end the session.
 */
package com.nordenia.wlbmiddleware;

import java.util.Calendar;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordenia.wlbmiddleware.baseinfo.BaseInfoActivity;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

/**
 * 界面基类:数据库、设置、权限、提示、日期选择、基本信息选择、定位、标题栏
 */
public class ActivitySupportParent extends FragmentActivity {

	/** 收到定位结果 */
	public interface OnMyLocationListenner {
		/**
		 * Called with each non-null location the client reports.
		 */
		void doReceiveLocation(BDLocation location);
	}

	// 基本信息选择的请求码
	public static final int REQUEST_PTYPE = 1;
	/**
	 * Request codes the chooser methods pass to startActivityForResult; subclasses match them in
	 * onActivityResult.
	 */
	public static final int REQUEST_ETYPE = 2;
	public static final int REQUEST_KTYPE = 3;
	public static final int REQUEST_BTYPE = 5;
	public static final int REQUEST_CTYPE = 6;
	/**
	 * Ktype2 opens the same KTYPE list as Ktype but returns under this code, so two warehouse
	 * fields on one screen can be told apart.
	 */
	public static final int REQUEST_KTYPE2 = 10;
	public static final int REQUEST_ATYPE = 18;

	/**
	 * Set to this in onCreate, for use inside anonymous listeners.
	 */
	protected Context mContext;
	/**
	 * Shared SQLiteTemplate instance. The config getters return empty, 0 or false when it is null,
	 * but setConfig needs it set.
	 */
	protected SQLiteTemplate db;
	protected SharePreferenceUtil util;
	protected WlbMiddlewareApplication industrytradeApplication;

	// 日期选择:月份从1开始;dateTag为打开选择的标记
	protected int mYear, mMonthOfYear, mDayOfMonth, mHour, mMinute, mLastDay;
	/**
	 * Marks which field the picker was opened for. It is 0 after SelectDataInit, otherwise the tag
	 * given to SelectDateOnClick; setDateRange treats 1 as start and 2 as end.
	 */
	protected int dateTag;

	/**
	 * Time in milliseconds of the last back press that did not complete a double press; 0 until
	 * the first press.
	 */
	private long lastBackTime;
	/**
	 * Set only by FlatTitleWithScan, so getScanButton returns null until a flat title has been
	 * made.
	 */
	private Button scanButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// pluginDeal runs before the settings name is built and before super.onCreate, so statics
		// it sets are in place for the code below.
		pluginDeal();
		// The name is fixed once per process, by the first activity created. Later changes to
		// CONNECTSYS don't alter it.
		if (WlbMiddlewareApplication.SAVE_FILENAME == null) {
			WlbMiddlewareApplication.SAVE_FILENAME = Constants.SAVE_FILENAME + WlbMiddlewareApplication.CONNECTSYS;
		}
		super.onCreate(savedInstanceState);
		mContext = this;
		industrytradeApplication = (WlbMiddlewareApplication) getApplication();
		util = new SharePreferenceUtil(this, WlbMiddlewareApplication.SAVE_FILENAME);
		db = SQLiteTemplate.getDBInstance();
		// setPlugin runs once db and util exist, so it can use them.
		setPlugin();
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/** 插件默认值,在onCreate最先调用 */
	protected void pluginDeal() {
	}

	/** 作为插件运行时的设置 */
	protected void setPlugin() {
	}

	/** 标题栏返回 */
	protected void BackTitleClick() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up button goes through BackTitleClick, so overriding that method
		// changes what up does. Other items get the default handling.
		if (item.getItemId() == android.R.id.home) {
			BackTitleClick();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public WlbMiddlewareApplication getWlbMiddlewareApplication() {
		return (WlbMiddlewareApplication) getApplication();
	}

	public String getRString(int resId) {
		return getResources().getString(resId);
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String message, int duration) {
		Toast.makeText(this, message, duration).show();
	}

	// 服务器设置 t_sys_serverconfig
	private String getServerConfig(String name) {
		// With no database every name reads as empty, so the typed getters below give 0, 0f or
		// false.
		return db == null ? "" : db.getStringFromSQL("select value from t_sys_serverconfig where name = ?",
				new String[] { name });
	}

	public Integer getServerConfigByInteger(String name) {
		try {
			// Spaces are trimmed before parsing, so " 12 " gives 12, while non-numeric text such
			// as abc gives 0.
			return Integer.valueOf(getServerConfig(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public Float getServerConfigByFloat(String name) {
		try {
			return Float.valueOf(getServerConfig(name).trim());
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	public boolean getServerConfigByBoolean(String name) {
		String value = getServerConfig(name).trim();
		// Only true in any case, or 1, counts as set. Anything else, including an empty value, is
		// false.
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	// 个人设置 t_sys_config
	public boolean getConfigByBoolean(String name) {
		// Unlike the server settings, only the text true in any case counts here, so a stored 1
		// reads as false.
		return db != null && "true".equalsIgnoreCase(
				db.getStringFromSQL("select value from t_sys_config where name = ?", new String[] { name }));
	}

	public void setConfig(String name, String value) {
		// insert or replace replaces any row that conflicts on a unique key instead of failing.
		db.getDatabase().execSQL("insert or replace into t_sys_config(name, value) values(?, ?)",
				new Object[] { name, value });
	}

	/** 按菜单名判断权限:管理员都有,其余看 t_base_menulimit */
	public boolean getHasLimit(String menuname) {
		// Managers pass without any lookup, even when db is null.
		if (WlbMiddlewareApplication.ISMANAGER) {
			return true;
		}
		if (db == null) {
			return false;
		}
		// Finds the menu's id by its name, then checks for a limit row linking that id to the
		// current operator.
		String menuid = db.getStringFromSQL("select menuid from t_base_menu where menuname = ?",
				new String[] { menuname });
		return db.isExistsBySQL("select 1 from t_base_menulimit where menuid = ? and loginid = ?",
				new String[] { menuid, WlbMiddlewareApplication.OPERATORID });
	}

	public void closeKeybord() {
		View view = getCurrentFocus();
		if (view != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void closeInput() {
		closeKeybord();
	}

	/** 两秒内再按一次返回为真 */
	public boolean isDoubleClickToBack(Context context) {
		long now = System.currentTimeMillis();
		// The first press stores the time and shows the hint; a second press within 2000 ms
		// returns true. For example, presses at 0 and 1500 ms give false then true. Presses at 0
		// and 2500 ms both give false, and the second restarts the window.
		if (now - lastBackTime < 2000) {
			return true;
		}
		lastBackTime = now;
		Toast.makeText(context, R.string.press_again_to_back, Toast.LENGTH_SHORT).show();
		return false;
	}

	/** 清除当前登录 */
	public void changeUser() {
		WlbMiddlewareApplication.OPERATORID = "";
		Constants.OPERATORID = "";
		WlbMiddlewareApplication.LOGINNAME = "";
		WlbMiddlewareApplication.LOGINCODE = "";
		WlbMiddlewareApplication.ISMANAGER = false;
		// Both copies of OPERATORID are cleared. With ISMANAGER false, later limit checks query
		// the tables instead of allowing all. The shared database instance is released as well.
		SQLiteTemplate.freeDBInstance();
	}

	/** 关闭打开的所有界面 */
	public void doLogOut() {
		getWlbMiddlewareApplication().finishActivities();
		finish();
	}

	/** 确认后退出程序 */
	public void isExit() {
		new AlertDialog.Builder(this).setMessage(R.string.exit_confirm)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// changeUser runs before doLogOut, so the login is cleared before the
						// screens close.
						changeUser();
						doLogOut();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	public void createFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Fragments already in android.R.id.content are removed and this one is added there.
		// commit schedules the change instead of running it at once.
		transaction.replace(android.R.id.content, fragment);
		transaction.commit();
	}

	// 扁平风格标题栏:标题和右侧按钮
	public void FlatTitle(int resId) {
		FlatTitleWithScan(getString(resId));
		// Must come after FlatTitleWithScan, which creates scanButton; before that call the field
		// is null.
		scanButton.setVisibility(View.GONE);
	}

	public void FlatTitleWithScan(int resId) {
		FlatTitleWithScan(getString(resId));
	}

	public void FlatTitleWithScan(String title) {
		// The bar is inflated with no parent and set as the action bar's custom view, with the
		// plain title hidden. Without an action bar the view is made but never shown.
		View bar = LayoutInflater.from(this).inflate(R.layout.layout_flat_title, null);
		((TextView) bar.findViewById(R.id.flat_title_text)).setText(title);
		scanButton = (Button) bar.findViewById(R.id.flat_title_button);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(bar);
		}
	}

	public View getScanButton() {
		return scanButton;
	}

	// 定位
	public LocationClient initLocationGetAddress(final OnMyLocationListenner listener) {
		// Built on the application context with GPS and address results turned on. The client is
		// not started here; requestLocClick starts it.
		LocationClient client = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					listener.doReceiveLocation(location);
				}
			}
		});
		return client;
	}

	public void requestLocClick(LocationClient client) {
		// The first call starts the client; later calls ask the running client for a fresh fix.
		if (client.isStarted()) {
			client.requestLocation();
		} else {
			client.start();
		}
	}

	// 日期选择
	/** 日期字段取今天,mLastDay为本月最后一天,再按本月调用SetSelectDate */
	protected void SelectDataInit() {
		Calendar c = Calendar.getInstance();
		setDateFields(c);
		// dateTag 0 makes setDateRange fill the whole current month, e.g. yyyy-MM-01 to yyyy-MM-30
		// in a 30-day month.
		dateTag = 0;
		SetSelectDate();
	}

	private void setDateFields(Calendar c) {
		mYear = c.get(Calendar.YEAR);
		// The month is stored 1-based although Calendar's is 0-based, so pickers and Calendar.set
		// take mMonthOfYear - 1.
		mMonthOfYear = c.get(Calendar.MONTH) + 1;
		mDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		// Largest day of that month, e.g. 28 or 29 for February.
		mLastDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 选定日期(和时间)后调用 */
	protected void SetSelectDate() {
	}

	/** 选定的日期(yyyy-MM-dd)写入开始(标记1)或结束(标记2)日期,否则两者为本月首末日 */
	protected void setDateRange(TextView start, TextView end) {
		String month = mYear + "-" + DisPlayUtil.toDdbit(mMonthOfYear) + "-";
		if (dateTag == 1) {
			start.setText(month + DisPlayUtil.toDdbit(mDayOfMonth));
		} else if (dateTag == 2) {
			end.setText(month + DisPlayUtil.toDdbit(mDayOfMonth));
		} else {
			start.setText(month + "01");
			end.setText(month + DisPlayUtil.toDdbit(mLastDay));
		}
	}

	/**
	 * 打开日期选择,withTime时再选时间
	 * @param current 当前值 yyyy-MM-dd[ HH:mm]
	 */
	protected void SelectDateOnClick(int tag, final boolean withTime, String current) {
		dateTag = tag;
		Calendar c = Calendar.getInstance();
		if (!TextUtils.isEmpty(current)) {
			try {
				// Splits on dash, space or colon. A full yyyy-MM-dd HH:mm value gives five parts
				// and a date alone gives three, so the time is set only when there are at least
				// five.
				String[] parts = current.trim().split("[- :]");
				c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
				if (parts.length >= 5) {
					c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[3]));
					c.set(Calendar.MINUTE, Integer.parseInt(parts[4]));
				}
			} catch (RuntimeException e) {
				c = Calendar.getInstance();
			}
		}
		// setDateFields also recomputes mLastDay for the parsed month.
		setDateFields(c);
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				// picked is used only to get the chosen month's last day.
				picked.set(year, monthOfYear, dayOfMonth);
				mYear = year;
				mMonthOfYear = monthOfYear + 1;
				mDayOfMonth = dayOfMonth;
				mLastDay = picked.getActualMaximum(Calendar.DAY_OF_MONTH);
				if (withTime) {
					// When withTime is set, SetSelectDate waits until the time is chosen too. The
					// time dialog is 24-hour and starts from the parsed or current time.
					new TimePickerDialog(ActivitySupportParent.this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							mHour = hourOfDay;
							mMinute = minute;
							SetSelectDate();
						}
					}, mHour, mMinute, true).show();
				} else {
					SetSelectDate();
				}
			}
		}, mYear, mMonthOfYear - 1, mDayOfMonth).show();
	}

	// 基本信息选择:结果带 typeid、name
	private void chooseBaseInfo(String basetype, int requestCode, String key, int vchtype) {
		// BaseInfoActivity receives the list kind, key and vchtype; its result comes back to
		// onActivityResult under requestCode.
		Intent intent = new Intent(this, BaseInfoActivity.class);
		intent.putExtra("basetype", basetype);
		intent.putExtra("key", key);
		intent.putExtra("vchtype", vchtype);
		startActivityForResult(intent, requestCode);
	}

	public void Ptype() {
		chooseBaseInfo(BaseInfoActivity.PTYPE, REQUEST_PTYPE, "", 0);
	}

	public void Ptype(String key) {
		chooseBaseInfo(BaseInfoActivity.PTYPE, REQUEST_PTYPE, key, 0);
	}

	public void Etype() {
		chooseBaseInfo(BaseInfoActivity.ETYPE, REQUEST_ETYPE, "", 0);
	}

	public void Ktype() {
		chooseBaseInfo(BaseInfoActivity.KTYPE, REQUEST_KTYPE, "", 0);
	}

	public void Ktype2() {
		chooseBaseInfo(BaseInfoActivity.KTYPE, REQUEST_KTYPE2, "", 0);
	}

	public void Btype() {
		chooseBaseInfo(BaseInfoActivity.BTYPE, REQUEST_BTYPE, "", 0);
	}

	public void Ctype() {
		chooseBaseInfo(BaseInfoActivity.CTYPE, REQUEST_CTYPE, "", 0);
	}

	public void CashorBankAtype(int vchtype) {
		// Only this chooser passes a real vchtype; every other one sends 0.
		chooseBaseInfo(BaseInfoActivity.ATYPE, REQUEST_ATYPE, "", vchtype);
	}
}
