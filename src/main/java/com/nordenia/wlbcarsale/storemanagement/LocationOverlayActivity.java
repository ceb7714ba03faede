package com.nordenia.wlbcarsale.storemanagement;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.nordenia.wlbcarsale.CarSaleParent;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

/**
 * 签到:地图上标出当前位置和地址,填写备注后把位置、地址和备注提交到服务器(手动签到)
 */
public class LocationOverlayActivity extends CarSaleParent {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	/** 最近一次有效定位,没有时不能签到 */
	private BDLocation mLocation;
	private String mAddress = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaidu();
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_locationoverlay);
		getActionBar().setTitle(R.string.menu_detail_signin);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		mMapView = (MapView) findViewById(R.id.mapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17f));

		mLocClient = initLocationGetAddress(new OnMyLocationListenner() {

			@Override
			public void doReceiveLocation(BDLocation location) {
				// 每次定位只取一个结果
				mLocClient.stop();
				if (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
					Address address = location.getAddress();
					mLocation = location;
					mAddress = address.province + address.city + address.district + address.street;
					showMyLocation();
				} else if (!ComFunc.isNetworkAvailable(mContext)) {
					showToast(R.string.baidu_neterror);
				} else {
					showToast(R.string.baidu_unknowerror);
				}
			}
		});
		requestLocClick(mLocClient);
	}

	/** 标出当前位置,地址显示在标注上方 */
	private void showMyLocation() {
		LatLng ll = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(ll)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).title(mAddress));
		View pop = getLayoutInflater().inflate(R.layout.layout_sign_mylocation_pop, null);
		((TextView) pop.findViewById(R.id.tv_address)).setText(mAddress);
		mBaiduMap.showInfoWindow(new InfoWindow(pop, ll, -47));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(ll)
				.zoom(17).build()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(mContext);
		menuInflater.inflate(R.menu.menu_location, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.actionbutton_updatelocation:
			requestLocClick(mLocClient);
			break;
		case R.id.actionbutton_signin:
			if (mLocation == null) {
				showToast(R.string.noaddress);
			} else {
				showSignDialog();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/** 确认地址并填写备注 */
	private void showSignDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_signin, null);
		((TextView) view.findViewById(R.id.tv_address)).setText(mAddress);
		final EditText et_detail = (EditText) view.findViewById(R.id.et_detail);
		new AlertDialog.Builder(this).setTitle(R.string.menu_detail_signin).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						signIn(et_detail.getText().toString().trim());
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** 提交签到:经度baidux、纬度baiduy、地址、备注、设备号、来源 */
	private void signIn(final String details) {
		final String baidux = String.valueOf(mLocation.getLongitude());
		final String baiduy = String.valueOf(mLocation.getLatitude());
		final String address = mAddress;
		HttpUtils.httpGetObject(mContext, new String[] { "FuncType" }, new String[] { "SignIn" },
				R.string.submiting, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

					@Override
					public void doHttpSucess(JSONObject result) {
						showToast(result.optInt("code", -1) == 0 ? R.string.submit_success : R.string.submit_fail);
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						nameValuePairs.add(new BasicNameValuePair("baidux", baidux));
						nameValuePairs.add(new BasicNameValuePair("baiduy", baiduy));
						nameValuePairs.add(new BasicNameValuePair("address", address));
						nameValuePairs.add(new BasicNameValuePair("details", details));
						nameValuePairs.add(new BasicNameValuePair("mobileno", getMobileNo()));
						nameValuePairs.add(new BasicNameValuePair("signfrom", WlbMiddlewareApplication.SIGN_MANUAL));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {
						showToast(R.string.submit_fail);
					}
				}, false);
	}

	private String getMobileNo() {
		String mobileno = "未获取到设备信息";
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			mobileno = tm.getDeviceId().toString();
		} catch (Exception e) {
		}
		return mobileno;
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mLocClient.stop();
		mMapView.onDestroy();
		super.onDestroy();
	}
}
