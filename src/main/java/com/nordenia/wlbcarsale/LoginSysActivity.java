/*
 * Car-sale login screen built on LoginOfflineParentActivity.
 */
package com.nordenia.wlbcarsale;

import android.content.Intent;
import android.os.Bundle;

import com.nordenia.wlbmiddleware.LoginOfflineParentActivity;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

/**
 * 
 * 登陆页面
 * 
 */
public class LoginSysActivity extends LoginOfflineParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered with the application before the base onCreate runs.
		WlbMiddlewareApplication.getInstance().addActivity(this); // 把当前activity加入列表栈
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void toMain(boolean isDemoServer)
	{
		// After the base handling, opens CarSaleMainActivity with "fromcarsalelogin" set in both
		// the intent and saved preferences, then finishes so the login screen leaves the back
		// stack.
		super.toMain(isDemoServer); //调用基类方法
		
		Intent intent = new Intent();
		intent.setClass(this, CarSaleMainActivity.class);
		intent.putExtra("fromcarsalelogin", true);
		this.util.save("fromcarsalelogin", true);
		startActivity(intent);
		this.finish();
		
	}

}
