/*
 * Stops and starts the background services. initService stops the sign-in, notice and
 * floating-window services, and startAutoMessage starts or stops the notice service.
 */
package com.nordenia.wlbcommon.service;

import android.content.Context;
import android.content.Intent;

import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

/**
 * 后台服务:主界面启动时先停下上次登录开启的服务,再由 WlbMiddlewareApplication.startService
 * 按本次的设置开启;个性化设置中切换自动获取公告
 */
public class ServiceHelper {

	private final Context context;

	public ServiceHelper(WlbMiddlewareApplication application, Context context, SharePreferenceUtil util) {
		// Only the application context is kept, so the helper never holds on to an activity.
		this.context = context.getApplicationContext();
	}

	/** 停下签到、公告和悬浮窗服务,它们属于上一个登录的操作员 */
	public void initService() {
		context.stopService(new Intent(context, SigninService.class));
		context.stopService(new Intent(context, MessageService.class));
		context.stopService(new Intent().setClassName(context, WlbMiddlewareApplication.FLOATWINDOW_SERVICE));
	}

	/** 开启或停止自动获取公告 */
	public static void startAutoMessage(boolean start) {
		Context context = WlbMiddlewareApplication.getInstance();
		Intent intent = new Intent(context, MessageService.class);
		if (start) {
			// Starting the notice service while it runs makes it fetch at once and restart its
			// five-minute timer.
			context.startService(intent);
		} else {
			context.stopService(intent);
		}
	}
}
