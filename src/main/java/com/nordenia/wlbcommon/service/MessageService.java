/*
 * Polls the server for notices every five minutes while running. It posts a notification when
 * notices newer than the newest one already seen arrive. The fetch runnable runs on the handler
 * and reschedules itself; each reply goes to showNewNotices, which moves the lastOrderTime mark
 * forward. The first reply after the service is created only sets that mark. Tapping the
 * notification opens the notices screen, named by class.
 */
package com.nordenia.wlbcommon.service;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

/**
 * 自动获取公告:每隔一段时间向服务器取最新公告,有比已见过的更新的公告时发通知,点开进入公告信息
 */
public class MessageService extends Service {

	/** 取公告的间隔 */
	public static final long INTERVAL = 5 * 60 * 1000L;
	private static final int NOTIFY_ID = 501;
	private static final String CHANNEL = "notice";
	private static final String NOTICES_SCREEN = "com.nordenia.wlbcompanyplatform.companyinfo.NoticesInfo";

	private final Handler handler = new Handler();
	/** 已见过的最新公告时间;第一次取到的只记下,不提示 */
	private long lastOrderTime;
	/**
	 * This is set by the first reply. While it is false, new notices only move the mark and raise
	 * no notification.
	 */
	private boolean fetched;

	private final Runnable fetch = new Runnable() {
		@Override
		public void run() {
			fetchNotices();
			// Rescheduling here, even when fetchNotices skipped the request, keeps polling going
			// until onDestroy removes the callback.
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing any pending run first keeps a single chain when the service is started again;
		// each start also fetches at once.
		handler.removeCallbacks(fetch);
		handler.post(fetch);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(fetch);
		super.onDestroy();
	}

	private void fetchNotices() {
		// The fetch is skipped while no operator is signed in or the device is offline; the next
		// run tries again.
		if (TextUtils.isEmpty(WlbMiddlewareApplication.OPERATORID) || !ComFunc.isNetworkAvailable(this)) {
			return;
		}
		HttpUtils.httpGetArray(this, new String[] { "FuncType" }, new String[] { "FreshNewNotice" }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
					@Override
					public void doHttpSucess(JSONArray result) {
						showNewNotices(result);
					}
				}, (HttpAsyncTaskBase.OnHttpProcessListener) null, (HttpAsyncTaskBase.OnHttpErroListener) null, false);
	}

	private void showNewNotices(JSONArray notices) {
		long newest = lastOrderTime;
		int count = 0;
		String title = "";
		for (int i = 0; i < notices.length(); i++) {
			JSONObject notice = notices.optJSONObject(i);
			// Null entries and notices without ordertime count as time 0, so they never pass the
			// mark.
			long time = notice == null ? 0 : notice.optLong("ordertime");
			// Example: with the mark at 100 and notice times 90, 120 and 150, count is 2, newest
			// is 150 and the title comes from the 150 notice.
			if (time > lastOrderTime) {
				count++;
				if (time > newest) {
					newest = time;
					title = notice.optString("title");
				}
			}
		}
		boolean first = !fetched;
		fetched = true;
		lastOrderTime = newest;
		if (first || count == 0) {
			return;
		}
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					getString(R.string.MessageService_sub_title), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		Intent intent = new Intent().setClassName(this, NOTICES_SCREEN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With several new notices the text is the count format filled with the newest title; with
		// one notice it is just that title.
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(getString(R.string.MessageService_sub_title))
				.setContentText(count > 1 ? getString(R.string.MessageService_sub_count, count, title) : title)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// The fixed id makes a later notification replace an earlier one.
		manager.notify(NOTIFY_ID, builder.getNotification());
	}
}
