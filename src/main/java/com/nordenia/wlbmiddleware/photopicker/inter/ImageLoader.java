package com.nordenia.wlbmiddleware.photopicker.inter;

import android.content.Context;
import android.widget.ImageView;

/**
 * 选择界面显示已选照片所用的图片加载器
 */
public interface ImageLoader {
	/** 在imageView中显示本地照片path,缩放到width×height */
	void displayImage(Context context, String path, ImageView imageView, int width, int height);

	/** 释放内存中缓存的图片 */
	void clearMemoryCache();
}
