/*
 * Immutable settings for the photo picker, built with Builder and read by GalleryPickActivity
 * through GalleryPick. Builder starts in single mode with a limit of 1, the camera button shown
 * and the folder "photopicker". build copies the builder's current values into final fields, so
 * later builder calls do not change a config already built.
 */
package com.nordenia.wlbmiddleware.photopicker.config;

import com.nordenia.wlbmiddleware.photopicker.inter.IHandlerCallBack;
import com.nordenia.wlbmiddleware.photopicker.inter.ImageLoader;

/**
 * 选择照片的设置,由Builder生成
 */
public class GalleryConfig {

	private final ImageLoader imageLoader;
	private final IHandlerCallBack iHandlerCallBack;
	private final boolean multiSelect;
	private final int maxSize;
	private final boolean showCamera;
	private final String filePath;

	private GalleryConfig(Builder builder) {
		imageLoader = builder.imageLoader;
		iHandlerCallBack = builder.iHandlerCallBack;
		multiSelect = builder.multiSelect;
		maxSize = builder.maxSize;
		showCamera = builder.showCamera;
		filePath = builder.filePath;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public IHandlerCallBack getIHandlerCallBack() {
		return iHandlerCallBack;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	/** 最多张数(单选时为1) */
	public int getMaxSize() {
		// In single mode this reports 1 whatever maxSize holds: multiSelect(false, 9) still gives
		// 1.
		return multiSelect ? maxSize : 1;
	}

	public boolean isShowCamera() {
		return showCamera;
	}

	/** 拍摄和复制的照片所存的目录(应用文件目录下) */
	public String getFilePath() {
		return filePath;
	}

	public static class Builder {
		private ImageLoader imageLoader;
		private IHandlerCallBack iHandlerCallBack;
		private boolean multiSelect;
		private int maxSize = 1;
		private boolean showCamera = true;
		private String filePath = "photopicker";

		public Builder imageLoader(ImageLoader imageLoader) {
			this.imageLoader = imageLoader;
			return this;
		}

		public Builder iHandlerCallBack(IHandlerCallBack iHandlerCallBack) {
			this.iHandlerCallBack = iHandlerCallBack;
			return this;
		}

		/** 拍照时相机写入文件所用的FileProvider;本选择器取相机交回的照片,用不到它 */
		public Builder provider(String provider) {
			return this;
		}

		public Builder multiSelect(boolean multiSelect, int maxSize) {
			this.multiSelect = multiSelect;
			// Limits below one are raised to one: multiSelect(true, 0) stores 1, so a multi-mode
			// picker always allows at least one photo.
			this.maxSize = Math.max(maxSize, 1);
			return this;
		}

		/** 裁剪:本选择器不裁剪,照片按原样交回 */
		public Builder crop(boolean crop) {
			return this;
		}

		public Builder isShowCamera(boolean showCamera) {
			this.showCamera = showCamera;
			return this;
		}

		public Builder filePath(String filePath) {
			this.filePath = filePath;
			return this;
		}

		/**
		 * The loader and the callback may still be null here; GalleryPick.open and
		 * GalleryPickActivity both stop when the callback is missing.
		 */
		public GalleryConfig build() {
			return new GalleryConfig(this);
		}
	}
}
