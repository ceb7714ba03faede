/*
 * Sends an office post with its photos in the background. The constructor copies the inputs, and
 * onPreExecute shows a blocking progress dialog when the context is a live activity.
 * doInBackground builds a multipart form in post and parses the reply as JSON. onPostExecute
 * closes the dialog and hands a JSONObject result to the listener. Any failure in sending or
 * parsing comes back as the exception object itself, which becomes a connect-error toast.
 */
package com.nordenia.wlbcommon.task;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpSucessListener;

/**
 * 办公提交(公告、回复):multipart表单,字段FuncType、operatorid、json(内容),
 * serverpics(已在服务器上的图片名,逗号分隔,取自图片网址),本机图片为文件photo1..photoN。
 * 应答为JSON对象,交给成功监听器;失败时提示连接错误
 */
public class OaAsyncTask extends AsyncTask<Integer, Void, Object> {

	private final Context context;
	private final String funcType;
	private final ArrayList<String> photos;
	private final JSONObject body;
	private final OnHttpSucessListener<JSONObject> sucessListener;
	private ProgressDialog dialog;

	public OaAsyncTask(Context context, String funcType, ArrayList<String> photos, JSONObject body,
			OnHttpSucessListener<JSONObject> sucessListener) {
		this.context = context;
		this.funcType = funcType;
		// A null photo list becomes an empty one. The list is copied, so later changes by the
		// caller don't change what is uploaded.
		this.photos = photos == null ? new ArrayList<String>() : new ArrayList<String>(photos);
		this.body = body;
		this.sucessListener = sucessListener;
	}

	@Override
	protected void onPreExecute() {
		// No dialog is made for a non-activity context or a finishing activity, so dialog can stay
		// null; onPostExecute checks for that.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog = new ProgressDialog(context);
			dialog.setMessage(context.getString(R.string.submiting));
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	protected Object doInBackground(Integer... params) {
		try {
			// The result type is Object so that one return can carry either the parsed reply or
			// the exception. trim drops whitespace around the body before parsing.
			return new JSONObject(new String(post(), "UTF-8").trim());
		} catch (Exception e) {
			return e;
		}
	}

	private byte[] post() throws IOException {
		StringBuilder serverpics = new StringBuilder();
		// LinkedHashMap keeps the photo entries in the order they were put.
		Map<String, File> files = new LinkedHashMap<String, File>();
		for (String path : photos) {
			if (path.startsWith("http://") || path.startsWith("https://")) {
				serverpics.append(Uri.decode(path.substring(path.lastIndexOf('/') + 1))).append(',');
			} else {
				files.put("photo" + (files.size() + 1),
						new File(path.startsWith("file://") ? path.substring("file://".length()) : path));
			}
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("FuncType", funcType);
		fields.put("json", body == null ? "{}" : body.toString());
		fields.put("serverpics", serverpics.toString());
		return HttpAsyncTaskBase.postMultipart(fields, files, "image/jpeg", 60000);
	}

	@Override
	protected void onPostExecute(Object result) {
		if (dialog != null && dialog.isShowing()) {
			try {
				// dismiss can throw IllegalArgumentException once the window is gone. It is
				// ignored so that the result is still delivered below.
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 界面已关闭
			}
		}
		if (result instanceof JSONObject) {
			if (sucessListener != null) {
				sucessListener.doHttpSucess((JSONObject) result);
			}
		} else {
			ToastUtil.showMessage(context, R.string.connect_error);
		}
	}
}
