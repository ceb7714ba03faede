/*
 * Splash screen that marks CONNECTSYS as "carsale" and shows a full-screen layout. If external
 * storage is mounted, it opens LoginSysActivity after a delay and finishes itself. Otherwise it
 * shows a warning dialog whose button ends the process.
 */
package com.nordenia.wlbcarsale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

/**
 * 欢迎界面
 */
public class StartActivity extends Activity {
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WlbMiddlewareApplication.CONNECTSYS = "carsale";
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);
		final String str = Environment.getExternalStorageState();
		if (str.equals(Environment.MEDIA_MOUNTED)) {
			// The Runnable runs after 1000 ms and then sleeps another 1000 ms on the main thread,
			// so login opens about two seconds after launch.
			new Handler()
					{

					}
							.postDelayed(new Runnable() {     // 延时后进入登陆界面
								public void run() {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}   
									Intent i = new Intent(StartActivity.this,
											LoginSysActivity.class);
									StartActivity.this.startActivity(i);  //进入登陆界面
									// Finishing removes the splash from the back stack, so back
									// from login does not return here.
									StartActivity.this.finish();
								}
							}, 1000);
		} else {
			new AlertDialog.Builder(StartActivity.this)
					.setTitle("警告")
					.setMessage("未检测到SD卡或被U盘模式占用，请检查")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
                                    // The only way out of the warning is ending the process; the
                                    // app does not go on without mounted storage.
                                    System.exit(0);
                                	android.os.Process.killProcess(android.os.Process.myPid());
								}
							}).create().show();
		}
	}
}
