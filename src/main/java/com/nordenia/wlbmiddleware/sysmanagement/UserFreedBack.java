/*
 * Sends the typed phone number and suggestion to the server as a UserFeedback POST, after checking
 * that both are filled in and the network is up. A reply with code 0 shows a thank-you toast and
 * closes the screen; any other reply shows its message.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

/**
 * 意见反馈:联系电话和意见提交给服务器
 */
public class UserFreedBack extends ActivitySupportParent {

	private EditText etPhone;
	private EditText etSuggest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userfeedback);
		setTitle(R.string.menu_detail_userfreedback);
		etPhone = (EditText) findViewById(R.id.userfreedback_phone);
		etSuggest = (EditText) findViewById(R.id.userfreedback_suggest);
		findViewById(R.id.userfreedback_btnsend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		// Both values are trimmed, so input of only spaces counts as empty; they are final so the
		// parameter callback can read them.
		final String phone = etPhone.getText().toString().trim();
		final String suggest = etSuggest.getText().toString().trim();
		// The checks run in this order and stop at the first failure, each with its own toast.
		if (TextUtils.isEmpty(phone)) {
			showToast(R.string.userfeedback_no_phone);
			return;
		}
		if (TextUtils.isEmpty(suggest)) {
			showToast(R.string.userfeedback_no_suggest);
			return;
		}
		if (!ComFunc.isNetworkAvailable(this)) {
			showToast(R.string.network_error);
			return;
		}
		closeKeybord();
		HttpUtils.httpPostObject(mContext, new String[] { "FuncType" }, new String[] { "UserFeedback" },
				R.string.userfeedback_sending, R.string.submit_serverfail,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						// A missing code reads as -1 and goes to the else branch, which shows the
						// message field, possibly empty.
						if (result.optInt("code", -1) == 0) {
							showToast(R.string.userfeedback_over_hint);
							finish();
						} else {
							showToast(result.optString("message"));
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> params) {
						// phone and suggest are sent as form parameters alongside FuncType.
						params.add(new BasicNameValuePair("phone", phone));
						params.add(new BasicNameValuePair("suggest", suggest));
						return true;
					}
				}, false);
	}
}
