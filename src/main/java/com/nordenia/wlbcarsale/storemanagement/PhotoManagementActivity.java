/*
 * Lets the user attach store photos, stamps each one with a watermark, and uploads them with a
 * one-row JSON record. The picker is offered five minus the current photo count. Customer, photo
 * type, photos and address arrive through onActivityResult and the location listener. The
 * customer, type and location paths each rebuild every watermarked copy from originalPhotoPaths,
 * because those values go into the image or its file name. originalPhotoPaths, watermaskPhotos and
 * the comma-terminated watermaskPicnames are treated as index-aligned and are shared by the
 * picker, delete, browse and upload paths. The photo type is stored in a local table so it
 * survives restarts, while the customer id, customer name and address are static, and a successful
 * upload clears the form and empties the watermark folder.
 */
package com.nordenia.wlbcarsale.storemanagement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.storemanagement.model.PhototypeModel;
import com.nordenia.wlbcommon.companyplatform.SelectMediaActivity;
import com.nordenia.wlbcommon.oa.ImageBrowseActivity;
import com.nordenia.wlbcommon.task.UploadPhotoManagementPhotoTask;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.InputTextWatcher;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.view.HorizontalPhotoDisplay;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts four kinds of child screens and tells their results apart by request code in
 * onActivityResult: 60 for the media picker, 0x39 for the photo type list, REQUEST_CTYPE for the
 * customer, and 58 for a result that appends photos to the current set.
 */
public class PhotoManagementActivity extends ActivitySupportParent implements
		View.OnClickListener {

	protected TextView tv_photomsg;
	protected EditText et_detail;
	protected Button btn_getAdress;
	protected TextView tv_customer_name;
	protected HorizontalPhotoDisplay photoDisplay;
	protected static final int TO_UPLOAD_FILE = 1;
	private static final String TAG = "uploadImage";
	/**
	 * Subfolder under which the watermarked copies are saved; it is also passed to the upload
	 * task, and clearBaseInfo deletes the whole folder after a successful upload.
	 */
	private static final String DIC_NAME = "photomanagement";
	protected static final int UPLOAD_FILE_DONE = 2;
	public static final int TO_SELECT_PHOTO = 3;
	/**
	 * Static, so the chosen customer and its id outlive this instance; finish() resets both, while
	 * mkAddr keeps the last address.
	 */
	protected static String customername = "";
	protected static String mkAddr;
	protected static String btypeid = "";
	protected double latitude, longitude;
	protected float accuracy;
	protected float direction;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	protected LinearLayout ll_phototype_click;
	protected LinearLayout ll_customer_click;
	/**
	 * Record id of the chosen photo type, sent as graphtyperec; onCreate replaces the -1 with the
	 * value stored in t_store_photomanagement.
	 */
	private int graphtyperec = -1;
	protected TextView tv_choose_phototype;
	protected TextView tv_label_address;
	// 原图路径
	private ArrayList<String> originalPhotoPaths = new ArrayList<String>();
	// 添加水印后的图片
	private ArrayList<String> watermaskPhotos = new ArrayList<String>();
	/**
	 * Comma-terminated file names of the watermarked photos, e.g. "a.jpg,b.jpg,"; picnamesStr
	 * strips the last comma for upload, and the upload action refuses to run while this is empty.
	 */
	protected StringBuilder watermaskPicnames = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.menu_detail_takephoto);
		initLocationClient();
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_photomanagement);
		// Read before initView, which shows the stored type name, so the id and the shown name
		// come from the same saved row.
		graphtyperec = phototyperecFromDB();
		initView();
	}

	/**
	 * Returns the saved photo type name, or "" when the query yields null or an empty string, so
	 * the label starts empty instead of showing null.
	 */
	private String phototypeFromDB() {
		String phototype = db
				.getStringFromSQL(
						"select phototype from t_store_photomanagement ",
						new String[] {});
		if (TextUtils.isEmpty(phototype))
			phototype = "";
		return phototype;
	}

	private int phototyperecFromDB() {
		return db.getIntFromSQL(
				"select phototyperec from t_store_photomanagement ",
				new String[] {});
	}

	/**
	 * Upload checks run in a fixed order: photo type, then address, then photo names; the first
	 * missing one shows its toast and returns false without calling super. Home asks for
	 * confirmation when there is unsaved input and likewise returns early.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int itemId = item.getItemId();
		if (itemId == R.id.actionbar_upload) {
			if (TextUtils.isEmpty(tv_choose_phototype.getText().toString())) {
				showToast(R.string.nophototype);
				return result;
			} else if (TextUtils.isEmpty(tv_label_address.getText().toString())) {
				showToast(R.string.noaddress);
				return result;
			} else if (TextUtils.isEmpty(watermaskPicnames.toString())) {
				showToast(R.string.nopic);
				return result;
			} else {
				// 上传
				btnUpload();
			}
		} else if (itemId == android.R.id.home) {
			//上一步
			if (shouldShowExitDialog()) {
				showExitDialog();
				return result;
			} else {
				closeKeybord();
			}
		}
		result = super.onOptionsItemSelected(item);
		return result;
	}

	@Override
	public void onBackPressed() {
		// Uses the same unsaved-input rule as the action bar Home button, so both ways out ask
		// before dropping data.
		if (shouldShowExitDialog()) {
			showExitDialog();
		} else {
			closeKeybord();
			super.onBackPressed();
		}
	}

	private void showExitDialog() {
		AlertDialog dlg = new AlertDialog.Builder(mContext)
				.setTitle(R.string.exit_hint_message)
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								closeKeybord();
								finish();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
		dlg.show();
	}

	/**
	 * True when a customer is chosen, detail text is typed, or at least one watermarked photo
	 * exists; the photo type and the address are not counted.
	 */
	private boolean shouldShowExitDialog() {
		return !TextUtils.isEmpty(tv_customer_name
				.getText().toString())
				|| !TextUtils.isEmpty(et_detail.getText()
						.toString())
				|| watermaskPhotos.size() > 0;
	}

	/**
	 * Deleting every row before inserting keeps the table at one row, which the single-value
	 * queries in phototypeFromDB and phototyperecFromDB read back on the next launch.
	 */
	protected void saveToLocal() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("phototype", tv_choose_phototype.getText().toString());
		contentValues.put("phototyperec", graphtyperec);
		db.execSQL("delete from t_store_photomanagement");
		db.insert("t_store_photomanagement", contentValues);
	}

	protected void mulitUpload() {
		Intent intent = new Intent();
		intent.setClass(mContext, PhotoBatchUploadActivity.class);
		mContext.startActivity(intent);
	}

	@Override
	public void finish() {
		// The two statics are cleared here so the next instance of this screen starts without the
		// previous customer.
		super.finish();
		btypeid = "";
		customername = "";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(mContext);
		inflater.inflate(R.menu.menu_saveorupload, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void initView() {
		ll_customer_click = (LinearLayout) findViewById(R.id.ll_customer_click);
		ll_phototype_click = (LinearLayout) findViewById(R.id.ll_phototype_click);
		ll_customer_click.setOnClickListener(this);
		ll_phototype_click.setOnClickListener(this);
		tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
		tv_customer_name.setOnClickListener(this);
		tv_choose_phototype = (TextView) findViewById(R.id.tv_choose_phototype);
		tv_choose_phototype.setOnClickListener(this);

		tv_label_address = (TextView) findViewById(R.id.tv_label_address);
		btn_getAdress = (Button) findViewById(R.id.btn_getAdress);
		btn_getAdress.setOnClickListener(this);
		et_detail = (EditText) findViewById(R.id.et_detail);
		et_detail.addTextChangedListener(new InputTextWatcher(et_detail));
		tv_photomsg = (TextView) findViewById(R.id.tv_photomsg);
		// The counter starts at "0"; later updates pass watermaskPhotos.size().
		tv_photomsg.setText(String.format(
				getResources().getString(R.string.storemanagement_photomsg),
				"0"));
		tv_choose_phototype.setText(phototypeFromDB());
		initPhotoDisplay();
	}

	private void initPhotoDisplay() {
		photoDisplay = (HorizontalPhotoDisplay) findViewById(R.id.hp);
		photoDisplay
				.setOnImageClick(new HorizontalPhotoDisplay.OnImgClick() {

					@Override
					public void onClick(View v) {
						// Each thumbnail carries its list position as an Integer tag, which
						// indexes watermaskPhotos and originalPhotoPaths.
						int position = (Integer) v.getTag();
						imagesBrows(position);
					}
				});
		photoDisplay
				.setmOnImageLongClick(new HorizontalPhotoDisplay.OnImgLongClick() {

					@Override
					public boolean onLongClick(View v) {
						final int position = (Integer) v.getTag();
						showDeletePhotoDialog(position);
						return true;
					}
				});
		Button tochoosepic = (Button) findViewById(R.id.tochoosepic);
		tochoosepic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePhoto();
			}
		});
	}

	/**
	 * Opens the browser on the watermarked copies, not the originals, starting at the tapped
	 * position.
	 */
	private void imagesBrows(int index) {
		Intent intent = new Intent();
		intent.putExtra("photopaths", watermaskPhotos);
		intent.putExtra("piclength", watermaskPhotos.size());
		intent.putExtra("index", index);
		intent.setClass(mContext, ImageBrowseActivity.class);
		mContext.startActivity(intent);
	}

	private void showDeletePhotoDialog(final int index) {
		AlertDialog dlg = new AlertDialog.Builder(mContext)
				.setTitle(R.string.delete_confirm_title)
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// The two lists are index-aligned: position i in the watermarked
								// list came from original i. Both are removed from the lists; the
								// original is deleted only if it is the picker's own copy, since a
								// photo picked by its path is the user's own file.
								String path = watermaskPhotos.get(index);
								String originalPath = originalPhotoPaths.get(index);
								watermaskPhotos.remove(path);
								tv_photomsg
										.setText(String
												.format(getResources()
														.getString(
																R.string.storemanagement_photomsg),
														watermaskPhotos.size()));
								photoDisplay.setmPaths(watermaskPhotos);
								originalPhotoPaths.remove(originalPath);
								// The name list is rebuilt from the remaining paths instead of
								// being edited in place; removing b from [a.jpg, b.jpg, c.jpg]
								// yields "a.jpg,c.jpg,".
								watermaskPicnames = new StringBuilder("");
								for (int i = 0; i < watermaskPhotos.size(); i++) {
									// the names only, as the other lists of names hold them
									watermaskPicnames
											.append(new File(watermaskPhotos.get(i)).getName()
													+ ",");
								}
								ImageTools.deletePhoto(path);
								if (ImageTools.isPickerCopy(mContext, originalPath))
									ImageTools.deletePhoto(originalPath);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
		dlg.show();
	}

	/**
	 * True when t_base_menulimit has a row for menu "304" and the current operator; the result is
	 * sent to the picker as "canchoose".
	 */
	protected boolean searchRight() {
		return db.isExistsBySQL(
				"select * from t_base_menulimit  where menuid=? and loginid=? ",
				new String[] { "304", WlbMiddlewareApplication.OPERATORID + "" });
	}

	protected boolean closeKeyboard() {
		// getCurrentFocus() is checked first, so with no focused view this returns false and hides
		// nothing.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		return getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				0);
	}

	@Override
	public void onClick(View v) {
		// Several view ids lead to each action, so a tap on the row, its label or its icon behaves
		// the same way.
		int viewId = v.getId();
		if (viewId == R.id.ll_customer || viewId == R.id.ll_customer_click
				|| viewId == R.id.tv_customer_name
				|| viewId == R.id.imgbtn_nav_customer
				|| viewId == R.id.ctitlenametxt) {// 选择合作客户
			Ctype();
		} else if (viewId == R.id.ll_phototype
				|| viewId == R.id.ll_phototype_click
				|| viewId == R.id.tv_choose_phototype
				|| viewId == R.id.imgbtn_nav_phototype
				|| viewId == R.id.title_phototype) {
			toChoosePhototype();
		} else if (viewId == R.id.btn_getAdress) {// 获取地理位置
			mLocClient.requestLocation();
		} else if (viewId == R.id.tochoosepic) {
			choosePhoto();
		}
	}
	
	private void choosePhoto() {
		// The picker may add only as many photos as keep the total at five: holding three gives 2,
		// and a count above five is clamped to 0 rather than passed as a negative number.
		int maxmediacount = 5 - watermaskPhotos.size();
		if (maxmediacount < 0) {
			maxmediacount = 0;
		}
		Intent intent = new Intent(this, SelectMediaActivity.class);
		// 自定义相机
		intent.putExtra("definecamera", true);
		intent.putExtra("maxmediacount", maxmediacount);
		// 判断是否有从相册选取照片的权限
		intent.putExtra("canchoose", searchRight());
		intent.putExtra("showselected", false);
		// 地址
		intent.putExtra("address", mkAddr);
		// The current originals go out as "selectedpahts"; the list returned under request 60
		// replaces originalPhotoPaths.
		intent.putExtra("selectedpahts", originalPhotoPaths);
		startActivityForResult(intent, 60);
	}

	// 选择照片类型
	private void toChoosePhototype() {
		Intent intent = new Intent(this, PhototypeActivity.class);
		startActivityForResult(intent, 0x39);
	}

	public void btnUpload() {
		closeKeyboard();
		// Without a network the task is never built and the form is left unchanged.
		if (!ComFunc.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		uploadToServer();
	}

	protected String photoName(String customer, String phototype) {
		// 照片名称 照片类型+客户名称+日期+流水号.jpg
		long currenttime = System.currentTimeMillis();
		String timeForPicname = formatDateDT(currenttime);
		String uuid = UUID.randomUUID().toString().replace("-", "")
				.toUpperCase();
		if (uuid.length() > 14) {
			uuid = uuid.substring(0, 14);
		}
		String customerPart = !TextUtils.isEmpty(customer) ? customer + "-"
				: "";
		String phototypePart = !TextUtils.isEmpty(phototype) ? phototype + "-"
				: "";
		return phototypePart + customerPart + timeForPicname + "-" + uuid
				+ ".jpg";
	}

	protected void uploadToServer() {
		try {
			// The task receives the watermarked paths rather than the originals, along with the
			// folder name and the one-row JSON; only a reply whose "code" is 0 clears the form,
			// and any other code leaves it intact.
			UploadPhotoManagementPhotoTask asyncTask = new UploadPhotoManagementPhotoTask(
					mContext, "submitphotograph", watermaskPhotos,
					DIC_NAME, getUploadJSON(),
					new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
						@Override
						public void doHttpSucess(JSONObject result) {
							try {
								if (result.getInt("code") == 0) {
									Toast.makeText(mContext,
											R.string.uploadright,
											Toast.LENGTH_SHORT).show();
									clearBaseInfo();
								} else {
									Toast.makeText(mContext,
											R.string.uploadwrong,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Resources.NotFoundException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			asyncTask.execute(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 照片名称集合，用英文逗号分隔
	private String picnamesStr() {
		// Strips the trailing comma: "a.jpg,b.jpg," becomes "a.jpg,b.jpg", and an empty builder
		// gives "".
		return watermaskPicnames.toString().length() < 1 ? "" : watermaskPicnames
				.toString().substring(0, watermaskPicnames.toString().length() - 1);
	}

	protected JSONArray getUploadJSON() {
		JSONArray listArr = new JSONArray();
		try {
			JSONObject dpRow = new JSONObject();
			dpRow.put("loginid", WlbMiddlewareApplication.OPERATORID);
			dpRow.put("btypeid", btypeid);
			dpRow.put("details", et_detail.getText().toString());
			dpRow.put("picnames", picnamesStr());
			dpRow.put("date", ComFunc.getNowDate());
			// Any failure while reading the device id, such as a missing permission or a null
			// result, leaves this fallback text in mobileno.
			String modileno = "未获取到设备信息";
			try {
				TelephonyManager tm = (TelephonyManager) this.getBaseContext()
						.getSystemService(Context.TELEPHONY_SERVICE);
				modileno = tm.getDeviceId().toString();
			} catch (Exception e) {
			}
			dpRow.put("mobileno", modileno);
			// baidux carries the longitude and baiduy the latitude; both stay 0.0 until the first
			// location fix.
			dpRow.put("baidux", Double.toString(longitude));
			dpRow.put("baiduy", Double.toString(latitude));
			dpRow.put("address", mkAddr);
			dpRow.put("graphtyperec", graphtyperec);
			listArr.put(dpRow);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listArr;
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatDateDT(long date) {
		// java.sql.Date is used here as a plain Date; the pattern yields eight digits for year,
		// month and day.
		Date currentdate = new Date(date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(currentdate);
	}

	protected String saveWatermarkImageToLocal(String path) {
		// Each call yields one name and one path, even when decoding or saving throws and is
		// caught below.
		String saveImgPath = ImageTools
				.getPhotoPathWithDicName(this, DIC_NAME);
		String saveImgName = photoName(tv_customer_name.getText().toString(),
				tv_choose_phototype.getText().toString());
		try {
			// 处理文件路径
			if (!TextUtils.isEmpty(path) && path.contains("file://")) {
				path = path.replace("file://", "");
			}
			// 计算图片缩放比例
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Two-pass decode: the first call only fills in the image bounds, which ImageTools
			// uses to pick a sample size, and the second call loads the reduced bitmap.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = ImageTools.computeSampleSize(options, -1,
					960000);
			options.inJustDecodeBounds = false;
			try {
				// 加载到内存
				Bitmap bmp = BitmapFactory.decodeFile(path, options);
				// 获取旋转度数
				int digree = ImageTools.getPhotoDigree(path);
				// Rotation from the file's orientation happens before the watermark, so the text
				// is drawn on the already turned image.
				if (digree != 0) {// 旋转图片
					bmp = ImageTools.rotateBitmapWithOption(bmp, digree);
				}
				// 水印名称
				long currenttime = System.currentTimeMillis();
				// The watermark takes the login name, the current time, the customer name and
				// mkAddr, which is why a change to the customer or the location rebuilds every
				// copy.
				bmp = ImageTools.createWatermarkBitmap(bmp,
						WlbMiddlewareApplication.LOGINNAME, currenttime,
						tv_customer_name.getText().toString(), mkAddr);
				// 保存到SD卡
				ImageTools.savePhotoToSDCard(bmp, saveImgPath, saveImgName);
				bmp.recycle();
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ComFunc.ShowMsg(this, R.string.file_wrong);
		}
		watermaskPicnames.append(saveImgName + ",");
		return saveImgPath + saveImgName;
	}

	/**
	 * Rebuilds all watermarked copies and names from originalPhotoPaths in order, keeping the two
	 * lists index-aligned; it is called whenever the customer, photo type or address changes.
	 * Unlike selectAlbumAndBack, it does not refresh the count or the thumbnail strip.
	 */
	private void updateWatermaskPhotos() {
		watermaskPhotos.clear();
		watermaskPicnames = new StringBuilder();
		for (int i = 0; i < originalPhotoPaths.size(); i++) {
			String watermaskPhotoPath = saveWatermarkImageToLocal(originalPhotoPaths.get(i));
			watermaskPhotos.add(watermaskPhotoPath);
		}
	}
	
	/**
	 * Performs the same rebuild as updateWatermaskPhotos, but from the list the picker returned,
	 * and then refreshes the counter and the thumbnail strip.
	 */
	private void selectAlbumAndBack(ArrayList<String> pahts) {
		watermaskPhotos.clear();
		watermaskPicnames = new StringBuilder();
		for (int i = 0; i < pahts.size(); i++) {
			String watermaskPhotoPath = saveWatermarkImageToLocal(pahts.get(i));
			// 添加水印后
			watermaskPhotos.add(watermaskPhotoPath);
		}
		// 显示数量
		tv_photomsg.setText(String.format(getResources().getString(
				R.string.storemanagement_photomsg), watermaskPhotos.size()));
		// 添加
		photoDisplay.setmPaths(watermaskPhotos);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 60) {
				if (data != null) {
					// The returned list replaces the held originals; album picks are then
					// watermarked here, while camera shots arrive already watermarked and are
					// appended together with their names.
					originalPhotoPaths.clear();
					originalPhotoPaths = data
							.getStringArrayListExtra("originalphotopaths");
					if (!data.getBooleanExtra("camera", false)) {
						// 从相册中选取
						selectAlbumAndBack(data
								.getStringArrayListExtra("originalphotopaths"));
					} else {
						// 自定义相机添加水印后返回值
						watermaskPhotos
								.addAll(data
										.getStringArrayListExtra("watermaskphotopaths"));
						photoDisplay.setmPaths(watermaskPhotos);
						tv_photomsg.setText(String.format(getResources()
								.getString(R.string.storemanagement_photomsg),
								watermaskPhotos.size()));
						// 照片名称
						watermaskPicnames.append(data
								.getStringExtra("watermaskphotonames"));
					}
				}
			} else if (requestCode == REQUEST_CTYPE) {// 客户
				// The customer name goes into both the watermark and the file name, so every copy
				// is rebuilt after it changes.
				if (data.hasExtra("typeid")) {
					String text = data.getStringExtra("name");
					customername = text;
					btypeid = data.getStringExtra("typeid");
					tv_customer_name.setText(text);
					updateWatermaskPhotos();
				}
			} else if (requestCode == 0x39) {
				if (data.hasExtra("model")) {
					PhototypeModel model = (PhototypeModel) data.getSerializableExtra("model");
					graphtyperec = model.getRec();
					tv_choose_phototype.setText(model.getName());
					// Saved at once so the next launch preselects this type; because the type is
					// part of the file name, the copies are rebuilt afterwards.
					saveToLocal();

					updateWatermaskPhotos();
				}
			} else if (requestCode == 58) {
				if (data != null) {
					// Appends to all three lists without clearing them.
					watermaskPhotos
							.addAll(data
									.getStringArrayListExtra("watermaskphotopaths"));
					photoDisplay.setmPaths(watermaskPhotos);
					tv_photomsg.setText(String.format(getResources()
							.getString(R.string.storemanagement_photomsg),
							watermaskPhotos.size()));
					originalPhotoPaths.addAll(data
							.getStringArrayListExtra("originalphotopaths"));
					watermaskPicnames.append(data
							.getStringExtra("watermaskphotonames"));
				}
			}
		}
	}

	protected void initLocationClient() {
		// Requests repeat every 20000 ms with address lookup enabled, so province, city, district
		// and street are filled in for mkAddr; btn_getAdress asks for an extra fix on demand.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setScanSpan(20000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public void requestLocClick() {
		mLocClient.requestLocation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the repeating location requests started in initLocationClient.
		if (mLocClient != null)
			mLocClient.stop();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Each fix overwrites the static address and the coordinates, then rebuilds every
			// watermarked copy, so photos added before the fix get the new address.
			mkAddr = ComFunc.convertNull(location.getProvince())
					+ ComFunc.convertNull(location.getCity())
					+ ComFunc.convertNull(location.getDistrict())
					+ ComFunc.convertNull(location.getStreet());

			if (mkAddr == null) {
				mkAddr = "";
			}
			tv_label_address.setText(mkAddr);

			latitude = location.getLatitude();
			longitude = location.getLongitude();
			accuracy = location.getRadius();
			direction = location.getDerect();
			
			updateWatermaskPhotos();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Runs after a successful upload: it clears the visit fields and lists and deletes the
	 * watermark folder, but keeps the photo type, the static customer name and the address for the
	 * next visit.
	 */
	public void clearBaseInfo() {
		tv_photomsg.setText(String.format(
				getResources().getString(R.string.storemanagement_photomsg),
				0));
		tv_customer_name.setText("");
		et_detail.setText("");
		watermaskPhotos.clear();
		photoDisplay.setmPaths(watermaskPhotos);
		originalPhotoPaths.clear();
		watermaskPicnames = new StringBuilder("");
		btypeid = "";
		String dic = ImageTools.getPhotoPathWithDicName(this, DIC_NAME);
		ImageTools.deleteAllPhoto(dic);
	}
}
