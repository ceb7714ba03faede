package com.nordenia.wlbcommon.task;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpSucessListener;
import com.nordenia.wlbmiddleware.util.HttpUtils;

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
		this.photos = photos == null ? new ArrayList<String>() : new ArrayList<String>(photos);
		this.body = body;
		this.sucessListener = sucessListener;
	}

	@Override
	protected void onPreExecute() {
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
			return new JSONObject(new String(post(), "UTF-8").trim());
		} catch (Exception e) {
			return e;
		}
	}

	private byte[] post() throws IOException {
		String boundary = "----oa" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		StringBuilder serverpics = new StringBuilder();
		int index = 0;
		for (String path : photos) {
			if (path.startsWith("http://") || path.startsWith("https://")) {
				serverpics.append(Uri.decode(path.substring(path.lastIndexOf('/') + 1))).append(',');
			} else {
				File file = new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
				index++;
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo" + index
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n")
						.getBytes("UTF-8"));
				FileInputStream in = new FileInputStream(file);
				out.write(HttpAsyncTaskBase.readAll(in));
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		field(out, boundary, "FuncType", funcType);
		field(out, boundary, "operatorid", WlbMiddlewareApplication.OPERATORID);
		field(out, boundary, "json", body == null ? "{}" : body.toString());
		field(out, boundary, "serverpics", serverpics.toString());
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.flush();

		HttpURLConnection connection = (HttpURLConnection) new URL(HttpUtils.getServerUrl()).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			connection.getOutputStream().write(buffer.toByteArray());
			connection.getOutputStream().close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			return HttpAsyncTaskBase.readAll(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	private static void field(DataOutputStream out, String boundary, String name, String value) throws IOException {
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
				+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
	}

	@Override
	protected void onPostExecute(Object result) {
		if (dialog != null && dialog.isShowing()) {
			try {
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
