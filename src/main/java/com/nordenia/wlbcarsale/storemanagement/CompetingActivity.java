/*
 * Reuses the StoreParentActivity capture screen to record competitor information. It hides the
 * customer row, sets the submit type to "SubmitCompete" and the default menu id to "305". Upload
 * is allowed only after a photo has been taken, and it sends a one-row JSON array built from the
 * screen and the device. The layout_mulupload view opens BatchCompetingActivity for batch upload.
 */
package com.nordenia.wlbcarsale.storemanagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetingActivity extends StoreParentActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.menu_detail_competingmanage);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// With the customer row hidden, no customer can be picked, so getUploadJSONString always
		// sends an empty btypeid.
		ll_customer.setVisibility(View.GONE);
		submitType="SubmitCompete";
		menuidDefault = "305";
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.actionbar_upload) {
			// 没有拍摄不上传
			if (TextUtils.isEmpty(picPath)) {
				showToast(R.string.nopic);
				// Returning false here means btnUpload and super.onOptionsItemSelected are both
				// skipped.
				return false;
			}
			btnUpload();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected String getUploadJSONString() {
		JSONArray listArr = new JSONArray();
		try {

			JSONObject dpRow = new JSONObject();
			dpRow.put("loginid", WlbMiddlewareApplication.OPERATORID);
			dpRow.put("btypeid", "");
			dpRow.put("details", et_detail.getText().toString());
			dpRow.put("picname", saveImgName);
			dpRow.put("date", ComFunc.getNowDate());

			// This fallback text is kept when the device id cannot be read. Any exception from the
			// telephony lookup, including a null id, is swallowed and leaves it in place.
			String modileno = "未获取到设备信息";
			try {
				TelephonyManager TelephonyMgr = (TelephonyManager) getBaseContext()
						.getSystemService(Context.TELEPHONY_SERVICE);
				modileno = TelephonyMgr.getDeviceId().toString();

			} catch (Exception ex) {
			}

			dpRow.put("mobileno", modileno);
			// baidux carries longitude and baiduy carries latitude, both as decimal strings from
			// Double.toString.
			dpRow.put("baidux", Double.toString(longitude));
			dpRow.put("baiduy", Double.toString(latitude));
			dpRow.put("address", mkAddr);

			listArr.put(dpRow);

		} catch (JSONException e) {
			// If a put fails, the row was never added to listArr, so "[]" is returned.
			e.printStackTrace();
		}
		return listArr.toString();
	}
	
	@Override
    public void onClick(View v) {
        super.onClick(v);
        int id=v.getId();
        if(id==R.id.layout_mulupload){
            Intent intent=new Intent();
            intent.setClass(mContext, BatchCompetingActivity.class);
            mContext.startActivity(intent);
        }
    }
	
	@Override
	protected String GuidBySelf() {
		// The dashless UUID is 32 uppercase hex characters, so names look like
		// "<timeForPicname>-<32 hex>.jpg".
		String uuid = UUID.randomUUID().toString().replace("-", "")
				.toUpperCase();
		String picname = timeForPicname + "-" + uuid + ".jpg";
		return picname;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This page name must match the one passed to onPageEnd in onPause so the start and end
		// are paired.
		StatService.onPageStart(this, "CompetingActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "CompetingActivityp");
	}

}
