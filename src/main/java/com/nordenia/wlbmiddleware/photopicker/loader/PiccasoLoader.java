/*
 * Shows picker thumbnails through one Picasso instance, which is created on the first display and
 * bound to a memory cache this loader owns.
 */
package com.nordenia.wlbmiddleware.photopicker.loader;

import java.io.File;

import android.content.Context;
import android.widget.ImageView;

import com.nordenia.wlbmiddleware.photopicker.inter.ImageLoader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * 用Picasso加载照片;内存缓存归本加载器所有,clearMemoryCache清空它
 */
public class PiccasoLoader implements ImageLoader {

	private LruCache cache;
	private Picasso picasso;

	@Override
	public void displayImage(Context context, String path, ImageView imageView, int width, int height) {
		// Created lazily because a Context first becomes available here; later calls reuse the
		// same instance and cache.
		if (picasso == null) {
			cache = new LruCache(context);
			picasso = new Picasso.Builder(context.getApplicationContext()).memoryCache(cache).build();
		}
		// Scaled to width×height and centre-cropped, so the image fills the square without
		// distortion.
		picasso.load(new File(path)).resize(width, height).centerCrop().into(imageView);
	}

	@Override
	public void clearMemoryCache() {
		if (cache != null) {
			cache.clear();
		}
	}
}
