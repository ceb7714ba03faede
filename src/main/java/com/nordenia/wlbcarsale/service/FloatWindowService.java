package com.nordenia.wlbcarsale.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nordenia.wlbcarsale.sysmanagement.floatwindow.MyWindowManager;

/**
 * 悬浮窗快捷菜单:运行时显示悬浮窗,停止时收起
 */
public class FloatWindowService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyWindowManager.createSmallWindow(getApplicationContext());
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		MyWindowManager.removeBigWindow(getApplicationContext());
		MyWindowManager.removeSmallWindow(getApplicationContext());
		super.onDestroy();
	}
}
