package com.nordenia.wlbcommon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通用模块的公共方法
 */
public class CommonUtil {

	/** 在imageView中显示网址url的图片(后台加载,缓存在内存和磁盘) */
	public static void loadImage(Context context, ImageView imageView, String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.message_placeholder_picture)
				.showImageOnFail(R.drawable.message_placeholder_picture)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ComFunc.imageloaderinit(options, context);
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
