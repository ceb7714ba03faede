/*
 * Wraps one private SharedPreferences file with named getters and setters for two groups of keys:
 * the current login (server, user, flags) and the choices made on the login screen (keys starting
 * with loginchoose). It also holds the default unit and the last pay accounts for purchase bills.
 * Every write calls commit, so the value is saved synchronously before the setter returns. A
 * missing key reads as an empty string, 0, false, or "1" for the unit.
 */
package com.nordenia.wlbmiddleware.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置:当前登录信息(Server*, Login*, Operatorid...)和登录界面的选择(loginchoose*)
 */
public class SharePreferenceUtil {

	private final SharedPreferences sp;

	public SharePreferenceUtil(Context context, String file) {
		// Instances opened with the same file name see the same stored values.
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * An absent key and a stored empty string both come back as "", so use contains to tell them
	 * apart.
	 */
	private String get(String key) {
		return sp.getString(key, "");
	}

	private void put(String key, String value) {
		// commit blocks the calling thread until the disk write ends; its boolean result is
		// dropped.
		sp.edit().putString(key, value).commit();
	}

	public void save(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public boolean contains(String key) {
		return sp.contains(key);
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}

	/** 以prefix开头的键的个数 */
	public int keysContains(String prefix) {
		int count = 0;
		// getAll covers keys of every type, so string, int and boolean entries are all counted.
		// For example, prefix "server" matches servername, serveraddress, serverport, serverguid
		// and serverid, giving up to 5. An empty prefix counts every key.
		for (String key : sp.getAll().keySet()) {
			if (key.startsWith(prefix)) {
				count++;
			}
		}
		return count;
	}

	// 当前登录
	public String getServerName() { return get("servername"); }
	public void setServerName(String value) { put("servername", value); }
	public String getServerAddress() { return get("serveraddress"); }
	public void setServerAddress(String value) { put("serveraddress", value); }
	public String getServerPort() { return get("serverport"); }
	public void setServerPort(String value) { put("serverport", value); }
	public String getServerGUID() { return get("serverguid"); }
	public void setServerGUID(String value) { put("serverguid", value); }
	/**
	 * Int keys are written with putInt, not through put, so they must be read with getInt.
	 */
	public int getServerID() { return sp.getInt("serverid", 0); }
	public void setServerID(int value) { sp.edit().putInt("serverid", value).commit(); }
	public String getLoginName() { return get("loginname"); }
	public void setLoginName(String value) { put("loginname", value); }
	public String getLoginCode() { return get("logincode"); }
	public void setLoginCode(String value) { put("logincode", value); }
	public String getOperatorid() { return get("operatorid"); }
	public void setOperatorid(String value) { put("operatorid", value); }
	public String getLoginPassword() { return get("loginpassword"); }
	public void setLoginPassword(String value) { put("loginpassword", value); }
	public boolean getIsManager() { return sp.getBoolean("ismanager", false); }
	public void setIsManager(boolean value) { save("ismanager", value); }
	public boolean getIsAutoPasswd() { return sp.getBoolean("isautopasswd", false); }
	public void setIsAutoPasswd(boolean value) { save("isautopasswd", value); }
	/**
	 * Only ever stores true; read it with getBoolean("iseverinstall") or contains.
	 */
	public void setIsEverInstall() { save("iseverinstall", true); }
	public String getNewUpdateTime() { return get("newupdatetime"); }
	public void setNewUpdateTime(String value) { put("newupdatetime", value); }

	// 登录界面的选择
	public String loginchooseservername() { return get("loginchooseservername"); }
	/**
	 * These mirror the current-login keys but change only when a setter is called, not when the
	 * current login is set.
	 */
	public void setLoginchooseservername(String value) { put("loginchooseservername", value); }
	public String loginchooseserverip() { return get("loginchooseserverip"); }
	public void setLoginchooseserverip(String value) { put("loginchooseserverip", value); }
	public String loginchooseserverport() { return get("loginchooseserverport"); }
	public void setLoginchooseserverport(String value) { put("loginchooseserverport", value); }
	public String loginchooseserverguid() { return get("loginchooseserverguid"); }
	public void setLoginchooseserverguid(String value) { put("loginchooseserverguid", value); }
	public int loginchooseserverid() { return sp.getInt("loginchooseserverid", 0); }
	public void setLoginchooseserverid(int value) { sp.edit().putInt("loginchooseserverid", value).commit(); }
	public String loginchooseloginname() { return get("loginchooseloginname"); }
	public void setLoginchooseloginname(String value) { put("loginchooseloginname", value); }
	public String loginchooselogincode() { return get("loginchooselogincode"); }
	public void setLoginchooselogincode(String value) { put("loginchooselogincode", value); }
	public String loginchooseoperatorid() { return get("loginchooseoperatorid"); }
	public void setLoginchooseoperatorid(String value) { put("loginchooseoperatorid", value); }
	public String loginchoosepassword() { return get("loginchoosepassword"); }
	public void setLoginchoosepassword(String value) { put("loginchoosepassword", value); }
	public boolean loginchooseismanager() { return sp.getBoolean("loginchooseismanager", false); }
	public void setLoginchooseismanager(boolean value) { save("loginchooseismanager", value); }

	// 默认单位(1-3)
	public String getunit() { return sp.getString("unit", "1"); }
	public void setunit(String value) { put("unit", value); }

	// 进货单、进货退货单上次的付款账户
	public String getPurchaseBillPayAccount() { return get("purchasebillpayaccount"); }
	public void setPurchaseBillPayAccount(String value) { put("purchasebillpayaccount", value); }
	public String getPurchaseBackPayAccount() { return get("purchasebackpayaccount"); }
	public void setPurchaseBackPayAccount(String value) { put("purchasebackpayaccount", value); }
}
