/*
 * Performs one automatic sign-in per start. It takes a single location fix with address and sends
 * it, with the device id, to the server as SignIn with signfrom SIGN_AUTO. It stops itself on
 * success, on error, or when no usable fix arrives. Starts that come while a fix is pending do
 * nothing, and the service is not restarted after being killed.
 */
package com.nordenia.wlbcommon.service;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

/**
 * 自动签到:定位一次,把位置和地址作为一次自动签到(来源 autosign)提交给服务器,然后停止
 */
public class SigninService extends Service {

	private LocationClient client;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The client exists only while a fix is being taken, so a repeated start does not begin a
		// second one.
		if (client != null) {
			return START_NOT_STICKY;
		}
		// Without a signed-in operator or a network there is nothing to submit, so the service
		// stops before locating.
		if (TextUtils.isEmpty(WlbMiddlewareApplication.OPERATORID) || !ComFunc.isNetworkAvailable(this)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		client = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopping on the first callback limits each start to one fix and one request.
				client.stop();
				if (location == null || location.getLocType() == BDLocation.TypeCriteriaException) {
					stopSelf();
				} else {
					signIn(location);
				}
			}
		});
		client.start();
		return START_NOT_STICKY;
	}

	private void signIn(final BDLocation location) {
		HttpUtils.httpGetObject(this, new String[] { "FuncType" }, new String[] { "SignIn" }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						stopSelf();
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> params) {
						params.add(new BasicNameValuePair("details", getString(R.string.SigninService_sub_details)));
						// The address is province, city, district and street joined with no
						// separator.
						params.add(new BasicNameValuePair("address", location.getProvince() + location.getCity()
								+ location.getDistrict() + location.getStreet()));
						// baidux carries the longitude and baiduy the latitude, both as decimal
						// strings.
						params.add(new BasicNameValuePair("baidux", String.valueOf(location.getLongitude())));
						params.add(new BasicNameValuePair("baiduy", String.valueOf(location.getLatitude())));
						params.add(new BasicNameValuePair("mobileno", mobileNo()));
						params.add(new BasicNameValuePair("signfrom", WlbMiddlewareApplication.SIGN_AUTO));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						stopSelf();
					}
				}, false);
	}

	/** 设备号;取不到时为提示文字 */
	private String mobileNo() {
		try {
			// SecurityException is a RuntimeException, so a missing permission lands in the catch
			// and falls through to the fallback string.
			String id = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
			if (!TextUtils.isEmpty(id)) {
				return id;
			}
		} catch (RuntimeException e) {
			// 没有读取设备信息的权限
		}
		return getString(R.string.SigninService_msg_wrongnumber);
	}

	@Override
	public void onDestroy() {
		// Stopping the client here ends locating when the service is stopped before a fix arrives.
		if (client != null) {
			client.stop();
		}
		super.onDestroy();
	}
}
