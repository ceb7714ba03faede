/*
 * Base screen for store photo uploads: the user picks one photo, which is downsampled, rotated,
 * watermarked with login name, time, customer name and the located address, and then previewed.
 * btnUpload saves the watermarked bitmap into the photo folder. It then either zips that file and
 * sends it with the JSON payload through uploadFileTask, or, when offline, stores the payload as a
 * row in a local table. GuidBySelf, getUploadJSONString and clearCustomerInfo return empty values
 * here and supply the file name, payload and customer reset. A location client started in onCreate
 * keeps latitude, longitude and mkAddr current. picPath, customername, btypeid and mkAddr are
 * static, so every instance of this class and its subclasses shares them.
 */
package com.nordenia.wlbcarsale.storemanagement;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordenia.wlbcarsale.CarSaleParent;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.InputTextWatcher;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.photopicker.config.GalleryConfig;
import com.nordenia.wlbmiddleware.photopicker.config.GalleryPick;
import com.nordenia.wlbmiddleware.photopicker.inter.IHandlerCallBack;
import com.nordenia.wlbmiddleware.photopicker.loader.PiccasoLoader;
import com.nordenia.wlbmiddleware.task.uploadFileTask;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreParentActivity extends CarSaleParent implements View.OnClickListener {
    private static final String TAG = "uploadImage";
    protected EditText et_detail;
    private ImageButton camera;
    private RelativeLayout layout_mulupload;
    protected TextView tv_customer_name;
    protected LinearLayout ll_customer;

    private ImageView imageView;

    /**
     * Holds the chosen photo path: "" when none is chosen and null after a failed decode. Because
     * it is static, it outlives a single screen.
     */
    protected static String picPath;

    protected static String customername = "";
    protected static String btypeid = "";

    /**
     * The watermarked bitmap built by setImageWithWatermark, which SaveUploadCommon writes to
     * storage.
     */
    Bitmap bmp;

    private PiccasoLoader albumloader;
    private IHandlerCallBack iHandlerCallBack;

    public static final int TO_SELECT_PHOTO = 3;
    protected static final int TO_UPLOAD_FILE = 1;

    protected static final int UPLOAD_FILE_DONE = 2;

    //具体的保存路径
    protected String saveImgPath;
    /**
     * Upload joins saveImgPath and saveImgName with no separator, so the path from
     * ImageTools.getPhotoPath must already end with one.
     */
    protected String saveImgName;

    ProgressDialog pg;

    protected File zipFile;
    protected File photo;

    /**
     * Sent as the upload type to uploadFileTask; in saveToLocal, the value "SubmitExhibit" selects
     * the display table.
     */
    protected String submitType;

    protected double latitude;
    protected double longitude;
    protected float accuracy;
    protected float direction;
    protected static String mkAddr;

    /**
     * Menu id that searchRight checks against the operator's permissions.
     */
    protected String menuidDefault="304";

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The location client starts before the layout exists, so an address can be ready by the
        // time a photo is watermarked.
        initLocationClient();
        getWlbMiddlewareApplication().addActivity(this);
        setContentView(R.layout.activity_displaypromotional);
        pg = new ProgressDialog(this);
        initView();
        // The picker callback must exist before choosePhoto passes it into the gallery config.
        initPhotoPickerReturn();
	}

    private void initPhotoPickerReturn() {
        iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
                //开始选择
            }
            @Override
            public void onSuccess(List<String> photoList) {
                //选择成功
                if (photoList.size() > 0) {
                    // Only the first path is used; the picker is set to single selection.
                    picPath = photoList.get(0);
                    setImageWithWatermark(picPath);
                }
            }
            @Override
            public void onCancel() {

            }
            @Override
            public void onFinish() {
                //选择结束
                albumloader.clearMemoryCache();
            }
            @Override
            public void onError() {

            }
        };
    }

    private void choosePhoto() {
        //设置图片加载器
        if (albumloader == null) albumloader = new PiccasoLoader();
        //这里进行各种图片的配置
        GalleryConfig galleryConfig = new GalleryConfig.Builder()
                .imageLoader(albumloader)                                                       //ImageLoader 加载框架
                .iHandlerCallBack(iHandlerCallBack)                                             //监听接口（监听页面的结果事件）
                .provider(WlbMiddlewareApplication.fileprovider)                                                       //provider
                .multiSelect(false, 1)               //配置是否多选的同时 配置多选数量
                .crop(false)                                            //裁剪功能
                .isShowCamera(true)                                                             //是否现实相机按钮
                .filePath("/wlb/img")                                        //图片存放路径
                .build();
        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open(this);
    }

    public void finish() {
        super.finish();
        // The static customer fields would otherwise carry over into the next screen of this
        // family.
        btypeid = "";
        customername = "";
    }

    public boolean onCreateOptionsMenu(Menu menu1) {
        MenuInflater inflater = new MenuInflater(this.mContext);
        inflater.inflate(R.menu.menu_saveorupload, menu1);
        return super.onCreateOptionsMenu(menu1);
    }

    /*
        *
        *初始化组件
        */
    private void initView() {
        layout_mulupload = (RelativeLayout) findViewById(R.id.layout_mulupload);
        layout_mulupload.setOnClickListener(this);

        ll_customer = (LinearLayout) findViewById(R.id.ll_customer);

        camera = (ImageButton) findViewById(R.id.camera);

        imageView = (ImageView) findViewById(R.id.imageView);

        tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
        tv_customer_name.setOnClickListener(this);

        camera.setOnClickListener(this);

        et_detail = (EditText) findViewById(R.id.et_detail);
        et_detail.addTextChangedListener(new InputTextWatcher(et_detail));
        // picPath is static, so it is reset here to drop a path left by an earlier screen.
        picPath = "";
    }

    protected boolean searchRight()
    {
        // True when t_base_menulimit has any row for this menu id and the current operator;
        // OPERATORID + "" turns the id into the string argument the query needs.
        return db.isExistsBySQL("select * from t_base_menulimit  where menuid=? and loginid=? ",new String[]{menuidDefault,WlbMiddlewareApplication.OPERATORID+""});
    }

    protected boolean closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        if (focused == null) {
            // With no focused view there is no window token, so no hide is attempted and false is
            // returned.
            return false;
        }
        return imm.hideSoftInputFromWindow(
                focused.getWindowToken(), 0);// 强制隐藏
    }

    public void onClick(View v) {
        // Only the camera button is handled here; layout_mulupload and tv_customer_name also use
        // this listener but fall through to default unless a subclass overrides onClick.
        switch (v.getId()) {
            case R.id.camera:
                choosePhoto();
                break;

            default:
                break;
        }
    }


    public void btnUpload() {
        closeKeyboard();
        if (!ComFunc.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            // Both branches run SaveUploadCommon (saveToLocal calls it first), so the bitmap file
            // always exists before a row or an upload refers to it.
            saveToLocal();
        } else {
            SaveUploadCommon();
            Upload();
        }
    }

    protected void SaveUploadCommon() {
        // Asks for a new fix, which arrives later through myListener; coordinates read during this
        // call may still come from the previous fix.
        requestLocClick();
        saveImgPath = ImageTools.getPhotoPath(this);
        saveImgName = GuidBySelf();
        // 将文件保存到sd卡
        ImageTools.savePhotoToSDCard(bmp, saveImgPath, saveImgName);
    }

    protected String GuidBySelf() {
        return "";
    }

    /**
     * An upload that cannot go out now keeps the photo and its record (the upload's row plus its
     * folder) for the batch screen: display photos with the customer's name, competing ones apart.
     */
    protected void saveToLocal() {
        SaveUploadCommon();
        ContentValues values = new ContentValues();
        try {
            // Only the first object of the payload array is stored, and each value is put as a
            // string under its key as the column name; for example {"qty":3} becomes column qty =
            // "3".
            JSONObject row = new JSONArray(getUploadJSONString()).getJSONObject(0);
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, row.getString(key));
            }
        } catch (JSONException e) {
            // On a parse failure, nothing is inserted and the form is not cleared, although the
            // image file has already been written.
            return;
        }
        // Only the folder is stored, not the file name.
        values.put("picpath", saveImgPath);
        boolean display = "SubmitExhibit".equals(submitType);
        if (display) values.put("cname", customername);
        db.insert(display ? "t_store_displaypromotional" : "t_store_competingproducts", values);
        clearCustomerInfo();
        clearBaseInfo();
    }

    /**
     * Zips the single saved photo into piczip.zip in the photo folder, then sends that zip
     * together with the JSON payload. A zip failure shows an error and stops before any request is
     * made.
     */
    protected void Upload() {
        try {
            List<File> resFileList = new ArrayList<File>();
            // This local variable shadows the photo field, which stays unchanged.
            File photo = new File(saveImgPath + saveImgName);
            resFileList.add(photo);
            String zipPath = ImageTools.getPhotoPath(mContext) + "piczip.zip";
            zipFile = new File(zipPath);
            ZipUtils.zipFiles(resFileList, zipFile);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.uploadwrong, Toast.LENGTH_SHORT).show();
            return;
        }
        try {

            uploadFileTask asyncTask = new uploadFileTask(
                    submitType,
                    pg,
                    ImageTools.getPhotoPath(mContext) + "piczip.zip",
                    getUploadJSONString(),
                    mContext,
                    new uploadFileTask.OnHttpSucessListener<String>() {
                        @Override
                        public void doHttpSucess(JSONObject result) {
                            try {
                                // Code 0 means success and clears the form; any other code keeps
                                // the entries so the user can retry. A reply without "code" only
                                // logs the exception, with no message.
                                if (result.getInt("code") == 0) {
                                    Toast.makeText(mContext, R.string.uploadright, Toast.LENGTH_SHORT).show();
                                    clearCustomerInfo();
                                    clearBaseInfo();
                                } else
                                    Toast.makeText(mContext, R.string.uploadwrong, Toast.LENGTH_SHORT).show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new uploadFileTask.OnHttpErroListener() {
                        @Override
                        public void doHttpError() {
                            Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT).show();
                        }
                    });

            asyncTask.execute(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getUploadJSONString() {
        return null;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateDT(long date) {
        java.sql.Date currentdate = new java.sql.Date(date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(currentdate);
    }

    protected String timeForPicname = "";

    protected void setImageWithWatermark(String path) {
        try {
            if (!TextUtils.isEmpty(path) && path.contains("file://")) {
                path = path.replace("file://", "");
            }
            /**
             * 为了防止图片太大，在取出来的时候做一下相应的压缩处理
             */
            imageView.setImageBitmap(null);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // First pass reads only the image bounds, so computeSampleSize can choose a factor
            // before any pixels are loaded; the limit passed is 1000 * 1024 = 1,024,000.
            BitmapFactory.decodeFile(path, opts);
            opts.inSampleSize = ImageTools.computeSampleSize(opts, -1, 1000 * 1024);
            opts.inJustDecodeBounds = false;
            try {

                bmp = BitmapFactory.decodeFile(path, opts);
                int digree = ImageTools.getPhotoDigree(path);
                // Rotates only when ImageTools reports a non-zero degree for the file.
                if (digree != 0) bmp = ImageTools.rotateBitmapWithOption(bmp, digree);

                long currenttime = System.currentTimeMillis();
                // One timestamp feeds both timeForPicname and the watermark, so the name and the
                // stamped time match.
                timeForPicname = formatDateDT(currenttime);

                bmp = ImageTools.createWatermarkBitmap(bmp, WlbMiddlewareApplication.LOGINNAME,
                        currenttime,
                        customername,
                        mkAddr);
                imageView.setImageBitmap(bmp);
            } catch (OutOfMemoryError err) {
                // On OutOfMemoryError the preview stays cleared and picPath is cleared too, so no
                // earlier or unmarked bitmap is uploaded for this photo.
                err.printStackTrace();
                picPath = null;
                ComFunc.ShowMsg(StoreParentActivity.this, R.string.file_wrong);
            }
        } catch (Exception e) {
            // Any other failure, such as an unreadable file, clears the preview and the path in
            // the same way.
            imageView.setImageBitmap(null);
            picPath = null;
            ComFunc.ShowMsg(StoreParentActivity.this, R.string.file_wrong);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();

    protected void initLocationClient() {
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Asks for a fix every 20000 ms (20 s) for as long as the client runs.
        option.setScanSpan(20000);
        // Address parts are needed to build mkAddr.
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
        // Stops location updates so the listener no longer fires after the screen is gone.
        if(mLocClient!=null)
            mLocClient.stop();
    }
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored, and the last known values are kept.
            if (location == null)
                return;
            // Province, city, district and street are joined with no separators.
            mkAddr = ComFunc.convertNull(location.getProvince()) + ComFunc.convertNull(location.getCity()) + ComFunc.convertNull(location.getDistrict()) + ComFunc.convertNull(location.getStreet());
            if (mkAddr == null) {
                mkAddr = "";
            }
            // radius is stored as accuracy and getDerect as direction.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            accuracy = location.getRadius();
            direction = location.getDerect();
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    //清空图片，明细备注
    public void clearBaseInfo() {
        // Clears the detail text, the preview and picPath; runs after a successful upload or a
        // local save.
        et_detail.setText("");
        imageView.setImageBitmap(null);
        picPath = "";
    }

    /**
     * Empty here; it runs before clearBaseInfo after a successful upload or a local save.
     */
    protected void clearCustomerInfo() {
    }

}
