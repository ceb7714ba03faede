package com.nordenia.wlbmiddleware.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 是否安装过(演示账套已建过)的记录
 */
public class EverInstallUtil {

	private final SharedPreferences sp;

	public EverInstallUtil(Context context, String file) {
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public boolean getEverInstall() {
		return sp.getBoolean("everinstall", false);
	}

	public void setEverInstall(boolean value) {
		sp.edit().putBoolean("everinstall", value).commit();
	}
}
