package com.nordenia.wlbcarsale.sysmanagement.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.nordenia.wlbcarsale.R;

/**
 * 悬浮窗:屏幕边上的小悬浮窗,点开为列出快捷菜单的大悬浮窗(FloatWindowBigView)
 */
public class MyWindowManager {

	private static View smallWindow;
	private static View bigWindow;

	/** 显示小悬浮窗;未获准在其他应用上层显示时打开本应用的这项权限设置,获准后再显示 */
	public static void createSmallWindow(final Context context) {
		if (smallWindow != null) {
			return;
		}
		if (!canDrawOverlays(context)) {
			context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"
					+ context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		smallWindow = LayoutInflater.from(context).inflate(R.layout.float_window_small, null);
		smallWindow.findViewById(R.id.small_window_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createBigWindow(context);
			}
		});
		WindowManager.LayoutParams params = params(WindowManager.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		windowManager(context).addView(smallWindow, params);
	}

	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			windowManager(context).removeView(smallWindow);
			smallWindow = null;
		}
	}

	/** 换成大悬浮窗:铺满屏幕,窗体以外的点击由它收回成小悬浮窗 */
	public static void createBigWindow(Context context) {
		if (bigWindow != null) {
			return;
		}
		bigWindow = new FloatWindowBigView(context);
		removeSmallWindow(context);
		WindowManager.LayoutParams params = params(WindowManager.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		windowManager(context).addView(bigWindow, params);
	}

	public static void removeBigWindow(Context context) {
		if (bigWindow != null) {
			windowManager(context).removeView(bigWindow);
			bigWindow = null;
		}
	}

	private static WindowManager.LayoutParams params(int size) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.width = size;
		params.height = size;
		return params;
	}

	private static boolean canDrawOverlays(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}

	private static WindowManager windowManager(Context context) {
		return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}
}
