package com.nordenia.wlbmiddleware.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.os.AsyncTask;

import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpErroListener;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpFailListener;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpIncompleteListener;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpProcessListener;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpSucessListener;

/**
 * 服务器请求:表单提交到 http://SERVERADDRESS:SERVERPORT/uPhoneServer.pas,
 * 参数为keys/values、处理监听器加入的参数和当前操作员operatorid;
 * loadingRes为加载提示的字符串,-1不提示
 */
public class HttpUtils {

	public static String getServerUrl() {
		return "http://" + WlbMiddlewareApplication.SERVERADDRESS + ":" + WlbMiddlewareApplication.SERVERPORT
				+ "/uPhoneServer.pas";
	}

	private static List<NameValuePair> params(String[] keys, String[] values, OnHttpProcessListener process) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < keys.length; i++) {
			list.add(new BasicNameValuePair(keys[i], values[i]));
		}
		if (process != null && !process.doHttpProcess(list)) {
			return null;
		}
		boolean hasOperator = false;
		for (NameValuePair pair : list) {
			hasOperator |= "operatorid".equals(pair.getName());
		}
		if (!hasOperator) {
			list.add(new BasicNameValuePair("operatorid", WlbMiddlewareApplication.OPERATORID));
		}
		return list;
	}

	private static <T> void run(Context context, String url, String[] keys, String[] values, int type,
			int loadingRes, int failRes, OnHttpSucessListener<T> sucess, OnHttpProcessListener process,
			OnHttpErroListener erro, OnHttpFailListener fail, OnHttpIncompleteListener incomplete,
			boolean cancelable) {
		List<NameValuePair> list = params(keys, values, process);
		if (list == null) {
			return;
		}
		new HttpAsyncTaskBase<T>(context, url, list, type, loadingRes, failRes, cancelable)
				.setListeners(sucess, erro, fail, incomplete).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void httpGetObject(Context context, String[] keys, String[] values, int loadingRes,
			OnHttpSucessListener<JSONObject> sucess, OnHttpProcessListener process, OnHttpErroListener erro,
			boolean cancelable) {
		run(context, getServerUrl(), keys, values, HttpAsyncTaskBase.RESULT_OBJECT, loadingRes, 0, sucess,
				process, erro, null, null, cancelable);
	}

	public static void httpGetArray(Context context, String[] keys, String[] values, int loadingRes,
			OnHttpSucessListener<JSONArray> sucess, OnHttpProcessListener process, OnHttpErroListener erro,
			boolean cancelable) {
		run(context, getServerUrl(), keys, values, HttpAsyncTaskBase.RESULT_ARRAY, loadingRes, 0, sucess,
				process, erro, null, null, cancelable);
	}

	public static void httpGetArray(Context context, String[] keys, String[] values, int loadingRes,
			OnHttpSucessListener<JSONArray> sucess, OnHttpFailListener fail, OnHttpIncompleteListener incomplete,
			boolean cancelable) {
		run(context, getServerUrl(), keys, values, HttpAsyncTaskBase.RESULT_ARRAY, loadingRes, 0, sucess, null,
				null, fail, incomplete, cancelable);
	}

	/** 提交并取回JSON对象;失败时提示failRes(0不提示) */
	public static void httpPostObject(Context context, String[] keys, String[] values, int loadingRes,
			int failRes, OnHttpSucessListener<JSONObject> sucess, OnHttpProcessListener process,
			boolean cancelable) {
		run(context, getServerUrl(), keys, values, HttpAsyncTaskBase.RESULT_OBJECT, loadingRes, failRes, sucess,
				process, null, null, null, cancelable);
	}

	/** 取回数据流(如基础资料下载) */
	public static void httpGetStream(Context context, String url, String[] keys, String[] values,
			int loadingRes, int failRes, OnHttpSucessListener<InputStream> sucess, OnHttpErroListener erro,
			boolean cancelable) {
		run(context, url, keys, values, HttpAsyncTaskBase.RESULT_STREAM, loadingRes, failRes, sucess, null,
				erro, null, null, cancelable);
	}
}
