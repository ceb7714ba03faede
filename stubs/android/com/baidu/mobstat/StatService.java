// Stand-in for the Baidu mobile statistics SDK class of this name, written for this project; only the members its callers use.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/** Page statistics; the stand-in only logs the calls. */
public final class StatService {
	private static final String TAG = "StatService";

	private StatService() {
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onPageStart(Context context, String pageName) {
		Log.d(TAG, "onPageStart " + pageName);
	}

	public static void onPageEnd(Context context, String pageName) {
		Log.d(TAG, "onPageEnd " + pageName);
	}
}
