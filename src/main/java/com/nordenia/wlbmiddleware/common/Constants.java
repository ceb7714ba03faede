/*
 * Holds process-wide settings in static fields: session values for the current server and
 * operator, which other code assigns and these methods read, plus fixed file names and defaults.
 * Both URL builders read SERVERADDRESS and SERVERPORT when called, so those fields must be set
 * before either method is used.
 */
package com.nordenia.wlbmiddleware.common;

import android.os.Environment;
import android.util.Log;

public class Constants {
	public static String CONNECTSYS = "carsale";
	public static final String VERSION_TOSERVER = "4";
	public static final String SAVE_FILENAME = "saveFileName";
	public static final String DIR = "/wlb";
	public final static int defaultMinUpdateDay = 0;// 默认计划多少天后运行程序
	public static final int apkSavepaths = 0;// 默认apk升级包存在缓存
	public static String CURRSERVERGUID = "";// 当前登录的服务器GUID
	public static String OPERATORID = "";// 当前登录的操作员ID
	public static String LOGINNAME = "";// 当前登录的操作员名称
	public static String SERVERNAME = "";// 当前登录的服务器名称
	public static String SERVERADDRESS = "";// 当前登录的服务器地址
	public static String SERVERPORT = "";// 当前登录的服务器端口
	public static String NEWUPDATETIME = "";
	public static int CURRSERVERID = 0;// 当前登录的服务器地址ID
	public static String PAGESIZE = "20";// 每页单据数量
	public static boolean ISPLUGIN = false;
	public static String STARTDATE = "1900-01-01 00:00:00";
	public static String ENDDATE = "2500-01-01 00:00:00";
	/**
	 * Resolved once, when the class is first loaded.
	 */
	public final static String apkSavepath = Environment
			.getExternalStorageDirectory().getPath();
	public final static String THEMES = "othername";// 风格选择记录文件名
	public final static String BILL_LIST = "bill_list_msg";// 单据列表消息记录文件
	public final static String TEXT_SYSDB = "text_sysdb";
	
	public static final String DISPLAYVERSION = "3.0";
	public static String SIGN_AUTO = "autosign";
	public static String SIGN_MANUAL = "manualsign";
	public static String SIGN_BILL = "billsign";	
	public static final boolean DEFINED_ACTIONBAR = false;
	public static String GetWebService() {
		Log.v("seradd,serport", SERVERADDRESS + "+++" + SERVERPORT);
		return String.format("http://%s:%s/%s", SERVERADDRESS, 		SERVERPORT, "uPhoneServer.pas");
	}

	// 从服务器下载APK升级包的地址
	public static String GetDownloadUrl(String serverUrl) {
		return String.format(
				"http://%s:%s/%s?FuncType=GetApkUpdateFile&connectsys=%s",
				SERVERADDRESS, SERVERPORT, serverUrl,
				CONNECTSYS);
	}
	
	public static final boolean DBG = true;
}
