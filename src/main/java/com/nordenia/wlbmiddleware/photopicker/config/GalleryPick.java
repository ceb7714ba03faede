/*
 * Holds the single process-wide picker config, which GalleryPickActivity reads when it starts.
 * setGalleryConfig must therefore be called before open, and the config stays in place until it is
 * replaced.
 */
package com.nordenia.wlbmiddleware.photopicker.config;

import android.app.Activity;
import android.content.Intent;

import com.nordenia.wlbmiddleware.photopicker.GalleryPickActivity;

/**
 * 选择照片:设置后open打开选择界面,结果经设置中的IHandlerCallBack交回
 */
public class GalleryPick {

	private static final GalleryPick INSTANCE = new GalleryPick();

	private GalleryConfig galleryConfig;

	public static GalleryPick getInstance() {
		return INSTANCE;
	}

	public GalleryPick setGalleryConfig(GalleryConfig galleryConfig) {
		this.galleryConfig = galleryConfig;
		return this;
	}

	public GalleryConfig getGalleryConfig() {
		return galleryConfig;
	}

	public void open(Activity activity) {
		if (galleryConfig == null || galleryConfig.getIHandlerCallBack() == null) {
			// Without a config or a callback, no screen is opened and nothing is reported.
			return;
		}
		activity.startActivity(new Intent(activity, GalleryPickActivity.class));
	}
}
