package com.nordenia.wlbmiddleware.task;

import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

/**
 * 把服务器的基础资料(GetDiffData的数据流)写入该服务器的账套库.
 * 数据流为UTF-8的JSON: {表名: {"full": 是否全部, "rows": [{列名: 值}]}},表名和列名同账套库;
 * full的表先清空再写入,其余按主键插入或替换(只有比本机updatetag新的行).
 * 写完后在主线程调用onLoaded;登录流程中(aLoginFlow)不提示更新结果.
 */
public class BaseInfoAsyncLoaderParent extends AsyncTask<InputStream, Void, Integer> {

	public interface OnLoaded {
		void onLoaded();
	}

	/** 可写入的表 */
	private static final String[] TABLES = { "t_sys_loginuser", "t_base_menu", "t_base_menulimit",
			"t_sys_serverconfig", "t_base_ptype", "t_base_ptypeunit", "t_base_btype", "t_base_employee",
			"t_base_stock", "t_base_department", "t_base_atypecw" };
	/** 从这个下标起是基础资料,写入的行数决定提示"已更新"还是"没有更新" */
	private static final int FIRST_BASE_TABLE = 4;

	private final Context context;
	private final String dbguid;
	private final boolean aLoginFlow;
	private final OnLoaded onLoaded;
	private ProgressDialog dialog;

	public BaseInfoAsyncLoaderParent(Context context, String dbguid, boolean aLoginFlow, OnLoaded onLoaded) {
		this.context = context;
		this.dbguid = dbguid;
		this.aLoginFlow = aLoginFlow;
		this.onLoaded = onLoaded;
	}

	@Override
	protected void onPreExecute() {
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog = new ProgressDialog(context);
			dialog.setTitle(R.string.BaseInfoAsyncLoader_sub_loading);
			dialog.setMessage(context.getString(R.string.BaseInfoAsyncLoader_msg_preload));
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/** 基础资料写入的行数;失败为-1 */
	@Override
	protected Integer doInBackground(InputStream... params) {
		try {
			JSONObject data = new JSONObject(new String(HttpAsyncTaskBase.readAll(params[0]), "UTF-8"));
			SQLiteDatabase db = SQLiteTemplate.getDBInstance(context, dbguid).getDatabase();
			int baseRows = 0;
			db.beginTransaction();
			try {
				for (int i = 0; i < TABLES.length; i++) {
					JSONObject table = data.optJSONObject(TABLES[i]);
					if (table == null) {
						continue;
					}
					if (table.optBoolean("full")) {
						db.delete(TABLES[i], null, null);
					}
					JSONArray rows = table.getJSONArray("rows");
					for (int r = 0; r < rows.length(); r++) {
						db.insertWithOnConflict(TABLES[i], null, values(rows.getJSONObject(r)),
								SQLiteDatabase.CONFLICT_REPLACE);
					}
					if (i >= FIRST_BASE_TABLE) {
						baseRows += rows.length();
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return baseRows;
		} catch (Exception e) {
			return -1;
		}
	}

	/** 空值不写,由表的默认值补上 */
	private static ContentValues values(JSONObject row) throws Exception {
		ContentValues values = new ContentValues();
		Iterator<String> keys = row.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!row.isNull(key)) {
				values.put(key, row.getString(key));
			}
		}
		return values;
	}

	@Override
	protected void onPostExecute(Integer baseRows) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 界面已关闭
			}
		}
		if (baseRows < 0) {
			ToastUtil.showMessage(context, R.string.BaseInfoAsyncLoader_msg_fail);
			return;
		}
		if (!aLoginFlow) {
			ToastUtil.showMessage(context, baseRows > 0 ? R.string.BaseInfoAsyncLoader_msg_postupdatesuccess
					: R.string.BaseInfoAsyncLoader_msg_postnoupdate);
		}
		if (onLoaded != null) {
			onLoaded.onLoaded();
		}
	}
}
