/*
 * Looks up a customer or supplier in the local t_base_btype table by name, code, contact or phone,
 * then shows its details and asks the server for its balances. search runs the query and picks a
 * row, either directly or through a chooser dialog. show fills the fields from that row, or blanks
 * them for null, and starts a getctypeinfo request whose answer fills the balance fields.
 */
package com.nordenia.wlbcommon.search;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

/**
 * 往来单位查询:按名称、编号、联系人或电话找客户或供应商,显示基本信息和往来款(应收预收或应付)
 */
public class SearchBTypeActivity extends ActivitySupport {

	private EditText searchText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deptsearch);
		getActionBar().setTitle(R.string.menu_detail_search_btype);
		searchText = (EditText) findViewById(R.id.edittext_searchtext);
		searchText.setHint(R.string.wlb_searchdept_searchcondition);
		findViewById(R.id.button_searchdelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchText.setText("");
				// Clearing also resets every field and the labels to the customer layout.
				show(null);
			}
		});
		findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKeybord();
				search(searchText.getText().toString().trim());
			}
		});
		// Starts in the blank state so the labels and the prepaid row match the customer layout
		// before any search.
		show(null);
	}

	/** 一个匹配时直接显示,多个时选择 */
	private void search(String key) {
		// The key is matched anywhere in the column; an empty key gives %%, which matches any
		// non-null value, and % or _ typed by the user act as wildcards.
		String like = "%" + key + "%";
		final List<String[]> found = db.queryForList(new SQLiteTemplate.RowMapper<String[]>() {
			@Override
			public String[] mapRow(Cursor cursor, int index) {
				String[] row = new String[cursor.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					// SQL nulls become empty strings, so show can set them as text directly;
					// indices follow the select column order.
					row[i] = cursor.isNull(i) ? "" : cursor.getString(i);
				}
				return row;
			}
		}, "select typeid, fullname, usercode, bctype, person, telandaddress from t_base_btype where sonnum = 0"
				+ " and (fullname like ? or usercode like ? or person like ? or telandaddress like ?) order by usercode",
				new String[] { like, like, like, like });
		if (found.isEmpty()) {
			ToastUtil.showMessage(mContext, R.string.searchdept_nofound);
		} else if (found.size() == 1) {
			show(found.get(0));
		} else {
			String[] names = new String[found.size()];
			for (int i = 0; i < names.length; i++) {
				// Index 1 is fullname; the dialog's which index maps straight back into found.
				names[i] = found.get(i)[1];
			}
			new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					show(found.get(which));
				}
			}).show();
		}
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/** row: typeid, fullname, usercode, bctype, person, telandaddress;null时清空 */
	private void show(final String[] row) {
		// Only bctype "1" counts as a supplier; any other value, or no row, uses the customer
		// layout.
		boolean vendor = row != null && "1".equals(row[3]);
		setText(R.id.searchdept_fullname, row == null ? "" : row[1]);
		setText(R.id.searchdept_usercode, row == null ? "" : row[2]);
		setText(R.id.searchdept_type, row == null ? "" : getString(vendor ? R.string.searchdept_vendor : R.string.searchdept_customer));
		setText(R.id.searchdept_person, row == null ? "" : row[4]);
		setText(R.id.searchdept_telandaddress, row == null ? "" : row[5]);
		setText(R.id.searchdept_artotal_label, getString(vendor ? R.string.searchdept_aptotal : R.string.searchdept_artotal));
		// Balances are blanked first so values from the previous party don't remain while the
		// request runs.
		setText(R.id.searchdept_artotal, "");
		setText(R.id.searchdept_preartotal, "");
		// The preartotal row is shown only for customers.
		findViewById(R.id.searchdept_preartotal_row).setVisibility(vendor ? View.GONE : View.VISIBLE);
		if (row == null) {
			return;
		}
		// The server flag is the inverse of vendor: "0" for a supplier, "1" for a customer.
		final String isclient = vendor ? "0" : "1";
		HttpUtils.httpGetObject(mContext, new String[] { "FuncType" }, new String[] { "getctypeinfo" },
				R.string.searchdept_loading, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						JSONObject info = result.optJSONObject("json");
						// Success needs code 0 and a json object; a missing code reads as -1, and
						// otherwise the server's msg is shown.
						if (result.optInt("code", -1) != 0 || info == null) {
							ToastUtil.showMessage(mContext, result.optString("msg"));
							return;
						}
						setText(R.id.searchdept_artotal, info.optString("artotal"));
						setText(R.id.searchdept_preartotal, info.optString("preartotal"));
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						try {
							// typeid is row[0], the first selected column.
							nameValuePairs.add(new BasicNameValuePair("json",
									new JSONObject().put("isclient", isclient).put("typeid", row[0]).toString()));
						} catch (JSONException e) {
							return false;
						}
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						ToastUtil.showMessage(mContext, R.string.connect_error);
					}
				}, false);
	}
}
