/*
 * Static helpers shared by screens. Two permission checks test partners and warehouses against
 * local limit tables, one helper gives a relative display time for notices, one builds server
 * image URLs from a comma list, and one shows a web image with placeholder and caching. The limit
 * checks read the operator id and manager flag from WlbMiddlewareApplication statics, so their
 * results depend on those values.
 */
package com.nordenia.wlbcommon.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通用函数
 */
public class CommonUtil {

	/**
	 * 当前操作员能否使用该往来单位:未启用权限控制(control为假)或管理员时都能;
	 * 否则 t_base_btypelimit 中要有该单位或其上级分类
	 */
	public static boolean hasCtypeLimit(SQLiteTemplate db, String btypeid, boolean control) {
		if (!control || WlbMiddlewareApplication.ISMANAGER) {
			return true;
		}
		// The substr test matches when a limit row's typeid is a prefix of btypeid, so a row for a
		// parent class covers every id under it. For example, typeid 00001 covers btypeid
		// 0000100003.
		return db.isExistsBySQL(
				"select 1 from t_base_btypelimit where loginid = ? and substr(?, 1, length(typeid)) = typeid",
				new String[] { WlbMiddlewareApplication.OPERATORID, btypeid });
	}

	/**
	 * 公告、回复的显示时间:今天 HH:mm、昨天 HH:mm,今年 MM-dd HH:mm,更早 yyyy-MM-dd HH:mm;
	 * 有来源时加" 来自"来源
	 */
	public static String DateTimeToNoticeString(String noticefrom, Date date) {
		Calendar now = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		String text;
		// Years are compared first, so day-of-year decides today and yesterday only within the
		// same year. For example, with now on day 45, a date on day 44 gives 昨天 HH:mm and one on
		// day 40 gives MM-dd HH:mm.
		if (now.get(Calendar.YEAR) != day.get(Calendar.YEAR)) {
			text = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
		} else if (now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
			text = "今天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		} else if (now.get(Calendar.DAY_OF_YEAR) - 1 == day.get(Calendar.DAY_OF_YEAR)) {
			text = "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		} else {
			text = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		}
		if (noticefrom != null && noticefrom.length() > 0) {
			text += " 来自" + noticefrom;
		}
		return text;
	}

	/** 服务器目录path下逗号分隔的图片名names的网址 */
	public static ArrayList<String> getImageUrlList(Context context, String path, String names) {
		ArrayList<String> urls = new ArrayList<String>();
		if (names == null) {
			return urls;
		}
		// Names are trimmed and blank pieces from stray or doubled commas are skipped, and a null
		// path counts as empty. For example, "a.jpg, ,b.jpg" with path pics/ gives URLs for
		// pics/a.jpg and pics/b.jpg.
		for (String name : names.split(",")) {
			if (name.trim().length() > 0) {
				urls.add(ImageTools.getServerImageUrl((path == null ? "" : path) + name.trim(), context));
			}
		}
		return urls;
	}

	/** 当前操作员能否使用该仓库:规则同 hasCtypeLimit,权限表 t_base_ktypelimit */
	public static boolean hasKtypeLimit(SQLiteTemplate db, String ktypeid, boolean control) {
		if (!control || WlbMiddlewareApplication.ISMANAGER) {
			return true;
		}
		// Same prefix rule as hasCtypeLimit, checked against warehouse limit rows.
		return db.isExistsBySQL(
				"select 1 from t_base_ktypelimit where loginid = ? and substr(?, 1, length(typeid)) = typeid",
				new String[] { WlbMiddlewareApplication.OPERATORID, ktypeid });
	}

	/** 在imageView中显示网址url的图片(后台加载,缓存在内存和磁盘) */
	public static void loadImage(Context context, ImageView imageView, String url) {
		// RGB_565 takes two bytes per pixel instead of four, halving the memory of decoded images.
		// The same placeholder shows while loading and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.message_placeholder_picture)
				.showImageOnFail(R.drawable.message_placeholder_picture)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ComFunc.imageloaderinit(options, context);
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
