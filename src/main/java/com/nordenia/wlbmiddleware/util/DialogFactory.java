package com.nordenia.wlbmiddleware.util;

import android.app.AlertDialog;
import android.content.Context;

import com.nordenia.wlbmiddleware.R;

/**
 * 对话框
 */
public class DialogFactory {

	/** A message box with a title, a message and a 确定 button that closes it. */
	public static void ToastDialog(Context context, int titleId, int messageId) {
		new AlertDialog.Builder(context)
				.setTitle(titleId)
				.setMessage(messageId)
				.setPositiveButton(R.string.widget_ok, null)
				.show();
	}
}
