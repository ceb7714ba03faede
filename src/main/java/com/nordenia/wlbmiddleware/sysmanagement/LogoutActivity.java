/*
 * On confirm it runs the inherited changeUser and doLogOut, then opens a login activity in another
 * package by explicit component, with isReload set to true. Cancel only closes this screen.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;

/**
 * 注销:确认后清除当前登录、关闭打开的界面,回到登录界面(不自动登录)
 */
public class LogoutActivity extends ActivitySupportParent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_logout);
		setTitle(R.string.menu_detail_logout);
		findViewById(R.id.logout_comfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both inherited logout steps finish before the login screen is started.
				changeUser();
				doLogOut();
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.nordenia.wlbcarsalemenu",
						"com.nordenia.wlbcarsale.LoginSysActivity"));
				intent.putExtra("isReload", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		findViewById(R.id.logout_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
