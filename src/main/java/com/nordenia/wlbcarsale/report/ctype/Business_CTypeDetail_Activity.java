/*
 * Shows one customer's detail record and lets the user dial its numbers, open its receivable
 * statement, or replace its address with the device's current location. onCreate reads the
 * customer id from the intent and binds the views through CTypeDetailHolder. It then sends the
 * getctypeinfo request, whose success handler fills the views, wires one shared click listener,
 * and sets up a Baidu location client. The address button restarts that client. A successful fix
 * becomes an address string for updateAddress, which posts it to the server and, on success,
 * writes it into the local t_base_btype row and the address label.
 */
package com.nordenia.wlbcarsale.report.ctype;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.model.CTypeModel;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.ToastManager;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Business_CTypeDetail_Activity extends ActivitySupportParent { 

	/**
	 * Customer id taken from the "typeid" extra. It is sent in both server requests, used in the
	 * where clause of the local update, and passed to the statement screen as "btypeid". The ""
	 * default is replaced by null when the extra is absent.
	 */
	private String typeid = "";
	private CTypeDetailHolder mCTypeDetailHolder;
	/**
	 * Location client returned by initLocationGetAddress. The address button stops it if it is
	 * running before requesting a fix, and the listener below stops it once a usable fix arrives.
	 */
	private LocationClient mLocClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = getLayoutInflater().inflate(R.layout.activity_business_ctype_detail, null);
		setContentView(rootView);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.ctype_manage_ctype_detail);

		typeid = getIntent().getStringExtra("typeid");
		mCTypeDetailHolder = new CTypeDetailHolder(rootView);

		initData();
		initEvent();
		
		mLocClient = initLocationGetAddress(new OnMyLocationListenner() {   
			
			@Override
			public void doReceiveLocation(BDLocation location) {
				// Only GPS and network fixes are used. Any other result type shows a toast that
				// says whether the network is down or the error is unknown.
				if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
					// 定位成功时停止定位
					if (mLocClient.isStarted()) {
						mLocClient.stop();
					}
					Address add = location.getAddress();
					String currentAddress;
					// The placeholder text is used only when all four parts are null. Otherwise
					// the parts are joined with no separator, so province A, city B, district C
					// and street D give "ABCD".
					if (add.province == null && add.city == null && add.district == null && add.street == null) {
						currentAddress = "未获取到当前地址";
					} else {
						currentAddress = new StringBuilder().append(add.province).append(add.city).append(add.district)
								.append(add.street).toString();
					}
					
					// Coordinates go out as decimal strings. Latitude is passed before longitude
					// to match the parameter order of updateAddress.
					String longitude = String.valueOf(location.getLongitude());
					String lat = String.valueOf(location.getLatitude());
					updateAddress(currentAddress,lat, longitude);
				} else {
					if (!ComFunc.isNetworkAvailable(mContext)) {
						Toast.makeText(mContext, R.string.baidu_neterror, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, R.string.baidu_unknowerror, Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		
	}
	
	/**
	 * Device id from TelephonyManager, sent with the address update as "mobileno".
	 */
	private String getMobileNO() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId().toString();
	}
	
	
	/*
	*更新地址
	* */
	private void updateAddress(final String address,final String latitude,final String longitude){
		// The network is checked first, so no request is sent while offline.
		if (!ComFunc.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else {
			// Posts FuncType=modifyctypeaddress. Here -1 goes where initData passes
			// R.string.loading.
			HttpUtils.httpGetObject(mContext, new String[] { "FuncType" },
					new String[] { "modifyctypeaddress" }, -1,
					new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

						@Override
						public void doHttpSucess(JSONObject result) {
							try {
								// Success here is any code of 0 or above, read as an int.
								// initData, by contrast, requires the code string to equal "0".
								if (result.getInt("code") >= 0) {
									// The server's updatetag is stored with the new address in the
									// local row for typeid. The label changes only after that
									// local write succeeds.
									String updateTag = result.getString("updatetag");
									// 单引号转义，避免地址文本破坏 SQL 语句
									db.execSQL(String.format("update t_base_btype set telandaddress='%s',updatetag='%s' where typeid='%s'",
											sqlQuote(address),sqlQuote(updateTag),sqlQuote(typeid)));

									mCTypeDetailHolder.txtAddress.setText(address);

									ToastManager.show(mContext, "修改地址成功");
								}
								else {
									ToastManager.show(mContext, "更改地址失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new HttpAsyncTaskBase.OnHttpProcessListener() {

						@Override
						public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
							// The address, both coordinates, the device id and the customer id all
							// travel as form fields next to FuncType.
							nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
							nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
							nameValuePairs.add(new BasicNameValuePair("mobileno", getMobileNO()));
							nameValuePairs.add(new BasicNameValuePair("ctypeid", typeid));
							nameValuePairs.add(new BasicNameValuePair("address", address));
							return true;
						}
					}, new HttpAsyncTaskBase.OnHttpErroListener() {

						@Override
						public void doHttpError() {
							Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT).show();
						}
					}, false);
		}
	}

	/**
	 * Doubles every single quote so the value fits inside a quoted SQL literal; for example,
	 * O'Neil becomes O''Neil. Null becomes an empty string.
	 */
	private static String sqlQuote(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * Loads the customer record with FuncType=getctypeinfo and the body from json(). A reply whose
	 * code is not "0" shows the server's msg; otherwise the views are filled by afterHttpRequest.
	 */
	private void initData() {
		HttpUtils.httpGetObject(mContext, new String[] { "FuncType" }, new String[] { "getctypeinfo" },
				R.string.loading, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							if (!result.getString("code").equals("0")) {
								Toast.makeText(Business_CTypeDetail_Activity.this, result.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							else {
								afterHttpRequest(result);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						nameValuePairs.add(new BasicNameValuePair("json", json()));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {
						ToastUtil.showMessage(mContext, R.string.connect_error);
					}
				}, false);
	}

	/**
	 * Builds {"isclient":"1","typeid":...}. If put throws, the exception is printed and whatever
	 * was added so far is still returned.
	 */
	private String json() {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("isclient", "1"); 
			jsonObject.put("typeid", typeid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * All four controls share one listener, which tells them apart by view id.
	 */
	private void initEvent() {

		mCTypeDetailHolder.imgCallMobile.setOnClickListener(onClickListener);
		mCTypeDetailHolder.imgCallPhone.setOnClickListener(onClickListener);
		mCTypeDetailHolder.rlArtotal.setOnClickListener(onClickListener);
		mCTypeDetailHolder.btnAddress.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dialing and the statement screen form one else-if chain. The address button is
			// tested separately after it.
			if (v.getId() == mCTypeDetailHolder.imgCallPhone.getId()) {

				// An empty number shows a toast instead. ACTION_DIAL opens the dialer with the
				// number filled in but does not place the call.
				if (mCTypeDetailHolder.txtTel.getText().toString().equals("")) {
					ToastUtil.showMessage(mContext, "该客户未设置相关电话号码");
				} else {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ mCTypeDetailHolder.txtTel.getText()));

					startActivity(intent);
				}

			} else if (v.getId() == mCTypeDetailHolder.imgCallMobile.getId()) {

				if (mCTypeDetailHolder.txtMobile.getText().toString().equals("")) {
					ToastUtil.showMessage(mContext, "该客户未设置相关电话号码");
				} else {

					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ mCTypeDetailHolder.txtMobile.getText()));
					// Only the mobile path adds FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

			} else if (v.getId() == mCTypeDetailHolder.rlArtotal.getId()) {
				
				// Opening the statement needs the "应收对账单" permission. The screen receives the name
				// shown in the full-name label and the customer id.
				if(!getHasLimit("应收对账单")){
					ToastUtil.showMessage(mContext, "你没有该单据的权限，无法查看该单据");
				}else{

					Intent intent = new Intent(Business_CTypeDetail_Activity.this, ReceiveCheckActivity.class);
					intent.putExtra("customer", mCTypeDetailHolder.txtFullName.getText().toString());
					intent.putExtra("btypeid", typeid);
					startActivity(intent);
				}
			}
			
			if (v.getId() == mCTypeDetailHolder.btnAddress.getId()) {
				// 获取当前地址;
				if (mLocClient.isStarted()) {
					// Stopping a running client first makes each press start a fresh request. The
					// result arrives in the listener set up in onCreate.
					mLocClient.stop();
				}
				showToast("正在获取位置...");
				requestLocClick(mLocClient);
			}
		}
	};

	private void afterHttpRequest(JSONObject result) {
		try {
			// The reply's "json" field is itself a JSON string, parsed with Gson into CTypeModel.
			// Both amounts get a ￥ prefix.
			CTypeModel cTypeModel = ComFunc.parseJsonWithGson(result.getString("json"),
					CTypeModel.class);
			mCTypeDetailHolder.txtArtotal.setText("￥" + cTypeModel.getArtotal());
			mCTypeDetailHolder.txtPreArtotal.setText("￥" + cTypeModel.getPreartotal());
			mCTypeDetailHolder.txtFullName.setText(cTypeModel.getFullname());
			mCTypeDetailHolder.txtContact.setText(cTypeModel.getContact());
			mCTypeDetailHolder.txtFax.setText(cTypeModel.getFax());
			mCTypeDetailHolder.txtTel.setText(cTypeModel.getTel());
			mCTypeDetailHolder.txtMobile.setText(cTypeModel.getMobile());
			mCTypeDetailHolder.txtEmail.setText(cTypeModel.getEmail());
			mCTypeDetailHolder.txtAddress.setText(cTypeModel.getAddress());
			mCTypeDetailHolder.txtOpeningBank.setText(cTypeModel.getOpeningbank());
			mCTypeDetailHolder.txtBankAccount.setText(cTypeModel.getBankaccount());
			mCTypeDetailHolder.txtTaxNumber.setText(cTypeModel.getTaxNumber());
			mCTypeDetailHolder.txtComment.setText(cTypeModel.getComment());
			// When the settlement name is empty, the full name is shown in its place.
			mCTypeDetailHolder.txtSettleName.setText(cTypeModel.getSettlename().equals("") ? cTypeModel
					.getFullname() : cTypeModel.getSettlename());
			mCTypeDetailHolder.txtUpperLimit.setText(cTypeModel.getUpperlimit());
			// Code, category and preset price share one line, separated by two spaces.
			mCTypeDetailHolder.otherInfo.setText("编号：" + cTypeModel.getUsercode() + "  分类：" + cTypeModel.getCpartype() + "  预设售价："
					+ cTypeModel.getIpreprice());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Looks up every view once at construction. The address button is hidden when the user lacks
	 * the "允许修改客户地址" permission, so location updates cannot be started from this screen.
	 */
	private class CTypeDetailHolder {

		private TextView txtFullName;
		private TextView txtArtotal;
		private TextView txtPreArtotal;
		private TextView otherInfo;
		private TextView txtContact;
		private TextView txtTel;
		private TextView txtMobile;
		private TextView txtFax;
		private TextView txtEmail;
		private TextView txtAddress;
		private TextView txtOpeningBank;
		private TextView txtBankAccount;
		private TextView txtTaxNumber;
		private TextView txtComment;
		private TextView txtSettleName;
		private TextView txtUpperLimit;
		private TextView imgCallPhone;
		private TextView imgCallMobile;
		private RelativeLayout rlArtotal;
		private ImageView btnAddress; 

		public CTypeDetailHolder(View rootView) {
			initViews(rootView);
		}

		private void initViews(View rootView) {
			txtFullName = (TextView) rootView.findViewById(R.id.ctype_detail_fullname);
			txtArtotal = (TextView) rootView.findViewById(R.id.ctype_detail_artotal);
			txtPreArtotal = (TextView) rootView.findViewById(R.id.ctype_detail_preartotal);
			otherInfo = (TextView) rootView.findViewById(R.id.ctype_detail_otherinfo);
			txtContact = (TextView) rootView.findViewById(R.id.ctype_detail_contact);
			txtTel = (TextView) rootView.findViewById(R.id.ctype_detail_tel);
			txtMobile = (TextView) rootView.findViewById(R.id.ctype_detail_mobile);
			txtFax = (TextView) rootView.findViewById(R.id.ctype_detail_fax);
			txtEmail = (TextView) rootView.findViewById(R.id.ctype_detail_email);
			txtAddress = (TextView) rootView.findViewById(R.id.ctype_detail_address);
			txtOpeningBank = (TextView) rootView.findViewById(R.id.ctype_detail_openingbank);
			txtBankAccount = (TextView) rootView.findViewById(R.id.ctype_detail_bankaccount);
			txtTaxNumber = (TextView) rootView.findViewById(R.id.ctype_detail_taxnumber);
			txtComment = (TextView) rootView.findViewById(R.id.ctype_detail_comment);
			txtUpperLimit = (TextView) rootView.findViewById(R.id.ctype_detail_upperlimit);
			txtSettleName = (TextView) rootView.findViewById(R.id.ctype_detail_settlename);
			imgCallPhone = (TextView) rootView.findViewById(R.id.ctype_detail_btn_tel);
			imgCallMobile = (TextView) rootView.findViewById(R.id.ctype_detail_btn_mobile);
			rlArtotal = (RelativeLayout) rootView.findViewById(R.id.ctype_detail_rl_artotal);
			btnAddress = (ImageView) rootView.findViewById(R.id.wlb_ctype_detail_img_address);
			
			if(!getHasLimit("允许修改客户地址")){
				btnAddress.setVisibility(View.GONE);
			}
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page statistics use the same label in onResume and onPause, so each start is paired with
		// its end.
		StatService.onPageStart(this, "Business_CTypeDetail_Activityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "Business_CTypeDetail_Activityp");
	}
}
