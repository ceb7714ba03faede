/*
 * An Application subclass that holds the session (server, operator, plugin and theme settings) as
 * mutable static fields set at login and read across the app, plus a list of open screens.
 * onCreate stores the instance that getInstance returns, so getInstance gives null until the
 * Application is created. startService launches optional background services by class name.
 */
package com.nordenia.wlbmiddleware.common;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * 应用程序:当前会话的服务器与操作员,打开的界面
 */
public class WlbMiddlewareApplication extends Application {

	private static WlbMiddlewareApplication instance;

	// 会话(登录时写入)
	public static String SERVERNAME = "";
	public static String SERVERADDRESS = "";
	public static String SERVERPORT = "";
	public static String CURRSERVERGUID = "";
	public static int CURRSERVERID = 0;
	public static String OPERATORID = "";
	public static String LOGINNAME = "";
	public static String LOGINCODE = "";
	public static boolean ISMANAGER = false;
	public static String NEWUPDATETIME = "";

	// 插件设置(为空时由入口界面的pluginDeal给默认值)
	public static String SAVE_FILENAME = null;
	public static String VERSION_TOSERVER = null;
	public static String TEXT_SYSDB = null;

	public static String CONNECTSYS = Constants.CONNECTSYS;
	public static String THEMES = "";
	public static boolean ISPLUGIN = Constants.ISPLUGIN;
	public static boolean DEFINED_ACTIONBAR = Constants.DEFINED_ACTIONBAR;
	public static String PAGESIZE = Constants.PAGESIZE;
	public static int unitCount = 2;
	public static String SIGN_AUTO = Constants.SIGN_AUTO;
	public static String SIGN_MANUAL = Constants.SIGN_MANUAL;
	public static String SIGN_BILL = Constants.SIGN_BILL;
	/**
	 * The authority passed to FileProvider.getUriForFile.
	 */
	public static String fileprovider = "com.nordenia.wlbcarsalemenu.fileprovider";

	// 演示账套:地址和端口取自设置 erp.demo.host / erp.demo.port,默认本机
	public static String TESTSERVERNAME = "演示账套";
	/**
	 * The system properties are read once, at class initialisation; setting them later has no
	 * effect on these fields.
	 */
	public static String TESTSERVERIP = System.getProperty("erp.demo.host", "127.0.0.1");
	public static String TESTSERVERPORT = System.getProperty("erp.demo.port", "8090");
	public static String TESTSERVERGUID = "demo";
	public static int TESTSERVERID = 0;

	// 主界面按设置开启的服务(属于上层模块,按类名启动)
	public static final String SIGNIN_SERVICE = "com.nordenia.wlbcommon.service.SigninService";
	public static final String MESSAGE_SERVICE = "com.nordenia.wlbcommon.service.MessageService";
	public static final String FLOATWINDOW_SERVICE = "com.nordenia.wlbcarsale.service.FloatWindowService";

	/**
	 * Screens registered by addActivity. It holds strong references until finishActivities clears
	 * it.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static WlbMiddlewareApplication getInstance() {
		return instance;
	}

	/** 记下打开的界面,注销和退出时一并关闭 */
	public void addActivity(Activity activity) {
		// Skips a screen that is already registered, so registering it twice stays harmless.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/** 关闭记下的所有界面 */
	public void finishActivities() {
		for (Activity activity : activities) {
			// Skips screens that are already finishing.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared afterwards so finished screens are no longer held.
		activities.clear();
	}

	public boolean isNetworkAvailable() {
		return ComFunc.isNetworkAvailable(this);
	}

	/**
	 * 主界面启动时按设置开启的服务
	 * @param autoSign 自动签到
	 * @param autoGetInfo 自动获取消息
	 * @param shortcut 悬浮窗快捷菜单
	 */
	public void startService(boolean autoSign, boolean autoGetInfo, boolean shortcut) {
		if (autoSign) {
			// setClassName with this context uses this app's package, so the named service must be
			// declared in this app under that class name.
			startService(new Intent().setClassName(this, SIGNIN_SERVICE));
		}
		if (autoGetInfo) {
			startService(new Intent().setClassName(this, MESSAGE_SERVICE));
		}
		if (shortcut) {
			startService(new Intent().setClassName(this, FLOATWINDOW_SERVICE));
		}
	}
}
