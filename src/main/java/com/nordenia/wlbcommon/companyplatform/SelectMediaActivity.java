/*
 * Collects up to maxmediacount photos as local file paths from the camera or the gallery, starting
 * from any paths passed in selectedpahts. Each pick arrives in onActivityResult, which saves or
 * copies the image into a local folder, appends its path to selected and redraws the thumbnail
 * strip with showSelected. Done returns the whole list with camera set to false. When definecamera
 * is set, a camera shot also writes a watermarked copy and returns at once with camera set to
 * true.
 */
package com.nordenia.wlbcommon.companyplatform;

import java.util.ArrayList;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.util.ImageTools;

/**
 * 选择照片:拍照(设备相机)或从相册选,最多maxmediacount张。
 * 返回 originalphotopaths(全部所选);definecamera时拍的照片加水印后直接返回,
 * camera为true并带 watermaskphotopaths、watermaskphotonames(每个名称后跟",")
 */
public class SelectMediaActivity extends ActivitySupport {

	/**
	 * Request codes tell the camera and gallery results apart in onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;

	/**
	 * Local file paths in pick order; gallery picks are copied first, so every entry can be
	 * decoded with BitmapFactory.decodeFile.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private boolean defineCamera;
	private int maxCount;
	private String address;
	private TextView tvCount;
	private LinearLayout llSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_media_layout);
		defineCamera = getIntent().getBooleanExtra("definecamera", false);
		// The limit defaults to 9 photos; it counts the pre-selected paths too.
		maxCount = getIntent().getIntExtra("maxmediacount", 9);
		address = getIntent().getStringExtra("address");
		ArrayList<String> before = getIntent().getStringArrayListExtra("selectedpahts");
		if (before != null) {
			selected.addAll(before);
		}
		tvCount = (TextView) findViewById(R.id.select_media_count);
		llSelected = (LinearLayout) findViewById(R.id.select_media_selected);
		llSelected.setVisibility(getIntent().getBooleanExtra("showselected", true) ? View.VISIBLE : View.GONE);
		Button album = (Button) findViewById(R.id.select_media_album);
		// When canchoose is false the gallery button is hidden, leaving only the camera.
		album.setVisibility(getIntent().getBooleanExtra("canchoose", true) ? View.VISIBLE : View.GONE);
		findViewById(R.id.select_media_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFull()) {
					return;
				}
				// Without EXTRA_OUTPUT the camera app returns only a small Bitmap in the "data"
				// extra, which onActivityResult saves to a file.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			}
		});
		album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFull()) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// Asks the picker to allow several images at once; onActivityResult walks every
				// returned uri.
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				startActivityForResult(intent, REQUEST_ALBUM);
			}
		});
		findViewById(R.id.select_media_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putStringArrayListExtra("originalphotopaths", selected);
				// A plain done always reports camera false, even if some photos came from the
				// camera.
				data.putExtra("camera", false);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		showSelected();
	}

	private boolean isFull() {
		// At or over the limit the pick is refused with a toast naming the limit; with 9 of 9
		// selected, neither button opens anything.
		if (selected.size() >= maxCount) {
			showToast(String.format(getString(R.string.selectmedia_max), maxCount));
			return true;
		}
		return false;
	}

	private void showSelected() {
		// Every thumbnail is rebuilt on each call, each 120 by 120 pixels and center-cropped.
		tvCount.setText(selected.size() + "/" + maxCount);
		llSelected.removeAllViews();
		for (String path : selected) {
			ImageView image = new ImageView(this);
			image.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageBitmap(BitmapFactory.decodeFile(path));
			llSelected.addView(image);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without data change nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		String dir = ImageTools.getPhotoPathWithDicName(this, "selectmedia");
		// A camera result counts only when "data" holds a Bitmap; otherwise nothing is added and
		// the strip is just redrawn.
		if (requestCode == REQUEST_CAMERA && data.getExtras() != null
				&& data.getExtras().get("data") instanceof Bitmap) {
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			String name = ImageTools.newPhotoName();
			ImageTools.savePhotoToSDCard(photo, dir, name);
			// The stored path is the folder and name joined here with no separator added.
			selected.add(dir + name);
			if (defineCamera) {
				String markDir = ImageTools.getPhotoPathWithDicName(this, "photomanagement");
				String markName = ImageTools.newPhotoName();
				// The watermark gets the login name, the current time in milliseconds, an empty
				// string, and the address or an empty string when none was passed.
				ImageTools.savePhotoToSDCard(ImageTools.createWatermarkBitmap(photo,
						WlbMiddlewareApplication.LOGINNAME, System.currentTimeMillis(), "",
						address == null ? "" : address), markDir, markName);
				ArrayList<String> marked = new ArrayList<String>();
				marked.add(markDir + markName);
				Intent result = new Intent();
				result.putStringArrayListExtra("originalphotopaths", selected);
				result.putExtra("camera", true);
				result.putStringArrayListExtra("watermaskphotopaths", marked);
				// Names are sent as one string with a trailing comma, in the form "<name>,".
				result.putExtra("watermaskphotonames", markName + ",");
				setResult(RESULT_OK, result);
				// Returns before showSelected because the screen is closing.
				finish();
				return;
			}
		} else if (requestCode == REQUEST_ALBUM) {
			for (Uri uri : ImageTools.pickedUris(data)) {
				// Copying stops once the limit is reached mid-batch: with a limit of 9 and 7
				// selected, picking 4 keeps only the first 2.
				if (selected.size() >= maxCount) {
					break;
				}
				String path = copyToLocal(uri, dir);
				if (path != null) {
					selected.add(path);
				}
			}
		}
		showSelected();
	}

	/** 相册中的照片复制到本地文件 */
	private String copyToLocal(Uri uri, String dir) {
		try {
			// Any copy failure shows a read-error toast and returns null, so the caller skips that
			// image and goes on with the rest.
			return ImageTools.copyToFile(this, uri, dir);
		} catch (Exception e) {
			showToast(R.string.selectmedia_readerror);
			return null;
		}
	}
}
