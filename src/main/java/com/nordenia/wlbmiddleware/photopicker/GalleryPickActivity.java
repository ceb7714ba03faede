/*
 * Lets the user take a photo with the device camera or pick images through a content chooser,
 * saves each one into a folder under the configured path, and hands the collected paths to the
 * callback held in the shared GalleryPick config. onCreate reads that config and finishes at once
 * when it or its callback is missing. pick enforces the limit and launches the other app,
 * onActivityResult adds saved paths to selected, and deliver sends a copy and finishes. onDestroy
 * then reports onCancel if nothing was delivered, followed by onFinish. In single mode the
 * counter, the thumbnail strip and the done button are hidden, and the first saved photo is
 * delivered at once.
 */
package com.nordenia.wlbmiddleware.photopicker;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.photopicker.config.GalleryConfig;
import com.nordenia.wlbmiddleware.photopicker.config.GalleryPick;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.nordenia.wlbmiddleware.util.ImageTools;

/**
 * 选择照片:用设备的相机拍照(取相机交回的照片)或从设备相册选取(内容复制到文件),
 * 存入设置的目录后把路径交给GalleryPick设置中的回调。单选时得到一张即交回。
 */
public class GalleryPickActivity extends Activity {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;

	private GalleryConfig config;
	private final ArrayList<String> selected = new ArrayList<String>();
	/**
	 * Set by deliver, so that onDestroy can tell a delivered result from a cancel.
	 */
	private boolean delivered;
	private TextView tvNum;
	private LinearLayout llSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = GalleryPick.getInstance().getGalleryConfig();
		if (config == null || config.getIHandlerCallBack() == null) {
			// Cleared so that onDestroy, which tests config, sends neither onCancel nor onFinish
			// for a picker that never started.
			config = null;
			finish();
			return;
		}
		setContentView(R.layout.photopicker_main);
		tvNum = (TextView) findViewById(R.id.tvGalleryPhotoNum);
		llSelected = (LinearLayout) findViewById(R.id.llGallerySelected);
		View shoot = findViewById(R.id.btnGalleryShoot);
		shoot.setVisibility(config.isShowCamera() ? View.VISIBLE : View.GONE);
		shoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no output URI in the intent, the camera returns its picture as a Bitmap in
				// the "data" extra, which onActivityResult reads.
				pick(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			}
		});
		findViewById(R.id.btnGalleryAlbum).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// The chooser may return several images only when the config is in multi mode.
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.isMultiSelect());
				pick(intent, REQUEST_ALBUM);
			}
		});
		View done = findViewById(R.id.btnGalleryFinish);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deliver();
			}
		});
		if (!config.isMultiSelect()) {
			tvNum.setVisibility(View.GONE);
			llSelected.setVisibility(View.GONE);
			done.setVisibility(View.GONE);
		}
		// Sent only after the config check has passed, so it pairs with the onCancel/onFinish that
		// onDestroy sends when the activity finishes.
		config.getIHandlerCallBack().onStart();
		showSelected();
	}

	private void pick(Intent intent, int requestCode) {
		// Once the limit is reached, no other app is launched: with maxSize 3 and three paths
		// held, a tap does nothing. In single mode the limit is 1.
		if (selected.size() >= config.getMaxSize()) {
			return;
		}
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.gallery_msg_no_camera, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves the selection and the screen as they were.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		String dir = ImageTools.getPhotoPathWithDicName(this, config.getFilePath());
		if (requestCode == REQUEST_CAMERA) {
			// Anything other than a Bitmap in the extra is ignored, so nothing is added for that
			// shot.
			Object photo = data.getExtras() == null ? null : data.getExtras().get("data");
			if (photo instanceof Bitmap) {
				String name = ImageTools.newPhotoName();
				ImageTools.savePhotoToSDCard((Bitmap) photo, dir, name);
				selected.add(dir + name);
			}
		} else if (requestCode == REQUEST_ALBUM) {
			List<Uri> uris = ImageTools.pickedUris(data);
			// Copying stops once the limit is reached. With maxSize 5, two paths held and four
			// images picked, at most three are copied. Failed copies add nothing, so the loop
			// moves on to the next URI.
			for (int i = 0; i < uris.size() && selected.size() < config.getMaxSize(); i++) {
				String path = copyToFile(uris.get(i), dir);
				if (path != null) {
					selected.add(path);
				}
			}
		}
		// In single mode the photo is delivered as soon as one path exists, and in multi mode when
		// the limit is reached. If deliver finds nothing (for example, the camera returned no
		// Bitmap), the activity stays open.
		if (!config.isMultiSelect() || selected.size() >= config.getMaxSize()) {
			deliver();
		} else {
			showSelected();
		}
	}

	private void showSelected() {
		// Shown as held/limit, for example "2/5".
		tvNum.setText(selected.size() + "/" + config.getMaxSize());
		llSelected.removeAllViews();
		// Each thumbnail is a 72dp square, converted to pixels for the layout params and the
		// loader.
		int size = DisPlayUtil.dip2px(this, 72);
		for (String path : selected) {
			ImageView image = new ImageView(this);
			image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			llSelected.addView(image);
			// With no image loader configured, the thumbnails are added but stay blank.
			if (config.getImageLoader() != null) {
				config.getImageLoader().displayImage(this, path, image, size, size);
			}
		}
	}

	private void deliver() {
		// An empty selection delivers nothing and keeps the activity open, so the done button has
		// no effect until a photo is held.
		if (selected.isEmpty()) {
			return;
		}
		delivered = true;
		// The callback gets its own copy, so later changes to selected do not reach it.
		config.getIHandlerCallBack().onSuccess(new ArrayList<String>(selected));
		finish();
	}

	/** 相册中的照片复制到目录dir;读不出时为null */
	private String copyToFile(Uri uri, String dir) {
		try {
			return ImageTools.copyToFile(this, uri, dir);
		} catch (Exception e) {
			Toast.makeText(this, R.string.selectmedia_readerror, Toast.LENGTH_SHORT).show();
			// onError is reported for each URI that fails to copy, and copying continues with the
			// remaining URIs.
			config.getIHandlerCallBack().onError();
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing is false when the activity is destroyed only to be recreated (for example,
		// on rotation), so the callbacks are sent only when the picker really closes.
		if (config != null && isFinishing()) {
			if (!delivered) {
				config.getIHandlerCallBack().onCancel();
			}
			config.getIHandlerCallBack().onFinish();
		}
	}
}
