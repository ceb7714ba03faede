package com.nordenia.wlbmiddleware.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.content.Intent;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.FileProvider;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

/**
 * 程序升级:从服务器下载新版安装包(GetApkUpdateFile)存入缓存目录,再交给系统安装
 */
public class DownloadManage {

	private final Context mContext;
	private final boolean showProgress;

	/**
	 * @param showProgress 下载时显示进度框
	 */
	public DownloadManage(Context context, boolean showProgress) {
		this.mContext = context;
		this.showProgress = showProgress;
	}

	public void checkDownload() {
		HttpUtils.httpGetStream(mContext, HttpUtils.getServerUrl(), new String[] { "FuncType", "connectsys" },
				new String[] { "GetApkUpdateFile", WlbMiddlewareApplication.CONNECTSYS },
				showProgress ? R.string.DownloadManage_sub_progresscontent : -1,
				R.string.DownloadManage_msg_wrongdatagetfail,
				new HttpAsyncTaskBase.OnHttpSucessListener<InputStream>() {
					@Override
					public void doHttpSucess(InputStream result) {
						File apk = save(result);
						if (apk != null) {
							install(apk);
						}
					}
				}, null, false);
	}

	private File save(InputStream in) {
		File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
		File apk = new File(dir, WlbMiddlewareApplication.CONNECTSYS + ".apk");
		try {
			FileOutputStream out = new FileOutputStream(apk);
			try {
				out.write(HttpAsyncTaskBase.readAll(in));
			} finally {
				out.close();
			}
			return apk;
		} catch (IOException e) {
			ToastUtil.showMessage(mContext, R.string.DownloadManage_msg_wrongdatagetfail);
			return null;
		}
	}

	/** 安装由系统完成 */
	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(FileProvider.getUriForFile(mContext, WlbMiddlewareApplication.fileprovider, apk),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startActivity(intent);
	}
}
