/*
 * Stateless static helpers for the network check, the menu-permission lookup, the MD5 hex digest,
 * number parsing and display formatting, date formatting, toasts, Gson parsing and one-time
 * image-loader setup. The permission and theme helpers read or write the session fields of
 * WlbMiddlewareApplication.
 */
package com.nordenia.wlbmiddleware.common;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

/**
 * 公共函数
 */
public class ComFunc {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 当前操作员有无菜单权限(管理员都有) */
	public static boolean menuLimited(SQLiteTemplate db, String menuid) {
		// A manager short-circuits without a query. Anyone else needs a t_base_menulimit row for
		// this menu and the current OPERATORID.
		return WlbMiddlewareApplication.ISMANAGER || db.isExistsBySQL(
				"select 1 from t_base_menulimit where menuid = ? and loginid = ?",
				new String[] { menuid, WlbMiddlewareApplication.OPERATORID });
	}

	public static String stringToMD5(String text) {
		try {
			// Gives 32 lowercase hex characters for the 16-byte digest; & 0xff stops negative
			// bytes from sign-extending. MD5 and UTF-8 are always present on Java platforms, so
			// the wrap into an unchecked exception is not expected to fire.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 空白或非数字为0 */
	public static Double StringToDouble(String text) {
		try {
			// Commas are dropped as thousands separators: " 1,234.5 " gives 1234.5. Null, blank or
			// non-numeric text gives 0.
			return Double.valueOf(text.trim().replace(",", ""));
		} catch (Exception e) {
			return 0d;
		}
	}

	/** 去掉小数末尾的0 */
	public static String RemoveZero(double value) {
		// String.valueOf gives the shortest decimal form rather than the binary expansion, and
		// toPlainString avoids exponents: 1.50 gives "1.5" and 100.0 gives "100", not "1E+2".
		String text = new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
		return "-0".equals(text) ? "0" : text;
	}

	public static String PriceZeroToEmpty(double value) {
		// Zero shows as blank. Other values are rounded half-up to four places: 2.00005 gives
		// "2.0001".
		return value == 0 ? "" : RemoveZero(round(value, 4));
	}

	public static String QtyZeroToEmpty(double value) {
		return value == 0 ? "" : RemoveZero(round(value, 4));
	}

	public static String TotalZeroToEmpty(double value) {
		// Rounds to two places: 3.145 gives "3.15", because rounding starts from the decimal
		// string "3.145" and not the binary double.
		return value == 0 ? "" : RemoveZero(round(value, 2));
	}

	private static double round(double value, int digits) {
		return new BigDecimal(String.valueOf(value)).setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static String keep2digits(Double value) {
		// Always two decimals, using the default locale's decimal separator.
		return new DecimalFormat("0.00").format(value);
	}

	public static String keep4digits(double value) {
		return RemoveZero(round(value, 4));
	}

	/** 日报金额:两位小数 */
	public static String totalForDailyReport(String total) {
		// Unparseable text gives "0.00".
		return keep2digits(StringToDouble(total));
	}

	public static String convertNull(String text) {
		return text == null ? "" : text;
	}

	public static String DateToString(Date date) {
		// A new formatter on each call, since SimpleDateFormat must not be shared across threads.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	public static String DateTimeToString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}

	public static String getNowDate() {
		return DateTimeToString(new Date());
	}

	public static void ShowMsg(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static <T> T parseJsonWithGson(String json, Class<T> type) {
		return new Gson().fromJson(json, type);
	}

	/** 连接老板通时使用老板通的风格 */
	public static void ChangeToBO() {
		WlbMiddlewareApplication.THEMES = "flattheme";
	}

	/** 初始化图片加载器(只一次) */
	public static void imageloaderinit(DisplayImageOptions options, Context context) {
		// ImageLoader is a process-wide singleton, so a later call with other options is ignored.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.defaultDisplayImageOptions(options).build());
		}
	}
}
