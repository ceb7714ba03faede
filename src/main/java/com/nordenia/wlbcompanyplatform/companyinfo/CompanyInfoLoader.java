/*
 * Shared pieces for the recommend and promotion list screens. load fetches a JSON array for a
 * FuncType and refills the caller's row list. adapter shows those rows through a RowBinder, and
 * imageUrl with showImage puts each row's picture in its ImageView. The same list is filled by
 * load and read by the adapter, so done must tell the adapter to refresh.
 */
package com.nordenia.wlbcompanyplatform.companyinfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.AsyncImageLoader;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.ImageTools;

/**
 * 新品推荐、促销信息共用:取服务器发布的列表,显示图片(picpath + picname)
 */
final class CompanyInfoLoader {

	/**
	 * One loader instance serves every screen that uses this class.
	 */
	private static final AsyncImageLoader IMAGE_LOADER = new AsyncImageLoader(true);

	private CompanyInfoLoader() {
	}

	/** 取列表funcType,每行一个JSON对象,交给done */
	static void load(final Context context, String funcType, final List<JSONObject> rows, final Runnable done) {
		// With no network nothing is requested and done never runs, so rows keep their old
		// contents.
		if (!WlbMiddlewareApplication.getInstance().isNetworkAvailable()) {
			ToastUtil.showMessage(context, R.string.network_error);
			return;
		}
		HttpUtils.httpGetArray(context, new String[] { "FuncType" }, new String[] { funcType }, R.string.loading,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
					@Override
					public void doHttpSucess(JSONArray result) {
						// The list is cleared first, so a reload replaces the rows rather than
						// appending. Entries that are not objects are skipped, so adapter
						// positions need not match array indexes.
						rows.clear();
						for (int i = 0; i < result.length(); i++) {
							JSONObject row = result.optJSONObject(i);
							if (row != null) {
								rows.add(row);
							}
						}
						done.run();
					}
				}, null, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						ToastUtil.showMessage(context, R.string.connect_error);
					}
				}, false);
	}

	/** 行的图片网址,无图片为空 */
	static String imageUrl(Context context, JSONObject row) {
		String picpath = row.optString("picpath");
		String picname = row.optString("picname");
		// A row without picname gives an empty URL. picpath is used as it is and only the name is
		// URL-encoded; for example, picname "a b.jpg" becomes "a+b.jpg".
		if (picname.length() == 0) {
			return "";
		}
		try {
			return ImageTools.getServerImageUrl(picpath + URLEncoder.encode(picname, "UTF-8"), context);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/** 一行的显示 */
	interface RowBinder {
		void bind(View view, JSONObject row);
	}

	/** 列表的适配器:每行一个itemLayout,由binder填写 */
	static BaseAdapter adapter(final Context context, final List<JSONObject> rows, final int itemLayout,
			final RowBinder binder) {
		return new BaseAdapter() {
			@Override
			public int getCount() {
				return rows.size();
			}

			@Override
			public Object getItem(int position) {
				return rows.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Views are reused when one is passed in, so the binder must set every field of
				// the row, or values from another row remain.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
				}
				binder.bind(convertView, rows.get(position));
				return convertView;
			}
		};
	}

	/** 异步显示图片;控件以网址为标记,复用的控件不会显示别行的图片 */
	static void showImage(ImageView view, String url) {
		IMAGE_LOADER.showImage(view, url);
	}
}
