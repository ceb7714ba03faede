/*
 * Reuses the StoreParentActivity capture screen for display and promotional photos tied to a
 * customer, submitted as "SubmitExhibit". A customer is picked through Ctype. The result comes
 * back via onActivityResult to BtypeDeal, which stores customername and btypeid, shows the name,
 * and refreshes the photo watermark. Upload needs both a customer and a photo. The stored customer
 * name also becomes the start of the picture file name. The layout_mulupload view opens
 * BatchDisplayPromotionalActivity.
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

public class DisplayPromotionalActivity extends StoreParentActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.menu_detail_displaypromotionalproducts);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		submitType = "SubmitExhibit";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.actionbar_upload) {
			// 未选择客户不上传
			if (TextUtils.isEmpty(tv_customer_name.getText().toString())) {
				showToast(R.string.noctype);
				return false;
			}
			// 没有拍摄不上传
			if (TextUtils.isEmpty(picPath)) {
				showToast(R.string.nopic);
				return false;
			}
			btnUpload();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void clearCustomerInfo() {
		// The fields are reset along with the label so the next upload and the next picture name
		// do not carry over the previous customer.
		super.clearCustomerInfo();
		// 清空客户名称信息以及客户ID
		btypeid = "";
		customername = "";
		tv_customer_name.setText("");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.layout_mulupload) {
			Intent intent = new Intent();
			intent.setClass(mContext, BatchDisplayPromotionalActivity.class);
			mContext.startActivity(intent);
		} else if (id == R.id.tv_customer_name) {
			Ctype();
		}
	}

	@Override
	protected String getUploadJSONString() {
		JSONArray listArr = new JSONArray();
		try {

			JSONObject dpRow = new JSONObject();
			dpRow.put("loginid", WlbMiddlewareApplication.OPERATORID);
			// Holds the id returned by the customer picker in BtypeDeal, or "" after
			// clearCustomerInfo.
			dpRow.put("btypeid", btypeid);
			dpRow.put("details", et_detail.getText().toString());
			dpRow.put("picname", saveImgName);
			dpRow.put("date", ComFunc.getNowDate());

			String modileno = "未获取到设备信息";
			try {
				TelephonyManager TelephonyMgr = (TelephonyManager) getBaseContext()
						.getSystemService(Context.TELEPHONY_SERVICE);
				modileno = TelephonyMgr.getDeviceId().toString();

			} catch (Exception ex) {
			}

			dpRow.put("mobileno", modileno);
			dpRow.put("baidux", Double.toString(longitude));
			dpRow.put("baiduy", Double.toString(latitude));
			dpRow.put("address", mkAddr);

			listArr.put(dpRow);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listArr.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result reaches BtypeDeal, not only customer picks, so the label and
		// watermark are refreshed after any returned result.
		BtypeDeal(requestCode, resultCode, data);
	}

	protected void BtypeDeal(int requestCode, int resultCode, Intent data) {
		// Only an OK result for REQUEST_CTYPE that carries a "typeid" extra changes the customer.
		// Any other result just re-shows the current customername.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CTYPE) {
			if (data.hasExtra("typeid")) {
				customername = data.getStringExtra("name");
				btypeid = data.getStringExtra("typeid");
			}
		}
		tv_customer_name.setText(customername);
		// 刷新拍照的图片水印
		if (!TextUtils.isEmpty(picPath)) {
			setImageWithWatermark(picPath);
		}
	}

	@Override
	protected String GuidBySelf() {
		String uuid = UUID.randomUUID().toString().replace("-", "")
				.toUpperCase();
		// The dashless UUID always has 32 characters, so this keeps its first 14.
		if (uuid.length() > 14) {
			uuid = uuid.substring(0, 14);
		}

		String cname = tv_customer_name.getText().toString();
		// For a customer shown as "Shop A", this gives "Shop A-<timeForPicname>-<14 hex>.jpg". An
		// empty label gives a name starting with "-".
		String picname = cname + "-" + timeForPicname + "-" + uuid + ".jpg";
		return picname;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "DisplayPromotionalActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "DisplayPromotionalActivityp");
	}
}
