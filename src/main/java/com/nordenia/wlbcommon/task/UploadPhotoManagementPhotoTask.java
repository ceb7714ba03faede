/*
 * Uploads several photos in one request. onPreExecute shows a non-cancelable progress dialog.
 * doInBackground zips every path into piczip.zip under the photo folder for dicName and posts it
 * with the JSON array's text. onPostExecute closes the dialog and passes the reply on. Any
 * exception while zipping or posting, or a null reply, ends as a connect-error toast; the listener
 * only ever gets a non-null reply.
 */
package com.nordenia.wlbcommon.task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.task.uploadFileTask;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.util.ZipUtils;

/**
 * 上传照片管理的照片:照片压缩为目录dicName下的piczip.zip,连同JSON记录提交;
 * 连接失败时提示connect_error。execute的参数不用。
 */
public class UploadPhotoManagementPhotoTask extends AsyncTask<Integer, Void, JSONObject> {

	private final Context context;
	private final String funcType;
	private final ArrayList<String> paths;
	private final String dicName;
	private final JSONArray json;
	private final HttpAsyncTaskBase.OnHttpSucessListener<JSONObject> sucessListener;
	private ProgressDialog pg;

	public UploadPhotoManagementPhotoTask(Context context, String funcType, ArrayList<String> paths, String dicName,
			JSONArray json, HttpAsyncTaskBase.OnHttpSucessListener<JSONObject> sucessListener) {
		this.context = context;
		this.funcType = funcType;
		// The list is copied, so the files zipped are those given at construction. A null paths
		// list throws here.
		this.paths = new ArrayList<String>(paths);
		this.dicName = dicName;
		this.json = json;
		this.sucessListener = sucessListener;
	}

	@Override
	protected void onPreExecute() {
		pg = new ProgressDialog(context);
		pg.setMessage(context.getString(R.string.uploading));
		pg.setCancelable(false);
		pg.show();
	}

	@Override
	protected JSONObject doInBackground(Integer... params) {
		try {
			List<File> files = new ArrayList<File>();
			for (String path : paths) {
				files.add(new File(path));
			}
			// The archive always has the same name in the dicName folder, so each run reuses that
			// file name.
			File zip = new File(ImageTools.getPhotoPathWithDicName(context, dicName) + "piczip.zip");
			ZipUtils.zipFiles(files, zip);
			return uploadFileTask.post(funcType, zip, json.toString());
		} catch (Exception e) {
			// Returning null sends every failure to the one toast in onPostExecute.
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// pg is created in onPreExecute, which AsyncTask runs before this method.
		if (pg.isShowing()) {
			pg.dismiss();
		}
		if (result == null) {
			ToastUtil.showMessage(context, R.string.connect_error);
		} else if (sucessListener != null) {
			sucessListener.doHttpSucess(result);
		}
	}
}
