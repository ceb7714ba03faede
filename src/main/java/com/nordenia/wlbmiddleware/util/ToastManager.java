package com.nordenia.wlbmiddleware.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast at a time: a new message replaces the one still showing.
 */
public class ToastManager {

	private static Toast sToast;

	public static void show(Context context, String message) {
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
		sToast.show();
	}
}
