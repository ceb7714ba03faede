package com.nordenia.wlbmiddleware.util;

import android.content.Context;
import android.content.res.Configuration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 显示相关工具：尺寸换算、日期文本、分页大小
 */
public class DisPlayUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	/** dp to px, rounded. */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** Two digits: 5 gives "05", 12 gives "12". */
	public static String toDdbit(int value) {
		return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
	}

	/** "yyyy-MM-dd HH:mm" to milliseconds; text that does not parse gives 0. */
	public static long formatDateToMillisLong(String date) {
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		} catch (NullPointerException e) {
			return 0;
		}
	}

	/** Milliseconds (as text) to "yyyy-MM-dd HH:mm"; text that is no number gives "". */
	public static String millisToFormatDate(String millis) {
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date(Long.parseLong(millis.trim())));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return "";
		} catch (NullPointerException e) {
			return "";
		}
	}

	/** Rows per page for the device: "20" on tablets, "10" on phones. */
	public static String pagesize(Context context) {
		return isTablet(context) ? "20" : "10";
	}

	/** A large or extra-large screen counts as a tablet. */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
