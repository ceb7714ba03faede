package com.nordenia.wlbcommon.auditbill;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.bills.BillFactory;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpErroListener;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpProcessListener;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpSucessListener;
import com.nordenia.wlbmiddleware.util.HttpUtils;

/**
 * 单据审核:列出等待审核的单据,勾选后审核通过或驳回
 */
public class AuditBillMain extends ActivitySupport {

	private ListView listView;
	private TextView tvEmpty;
	private JSONArray bills = new JSONArray();
	private SparseBooleanArray checked = new SparseBooleanArray();
	private AuditBillAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auditbillmain);
		getActionBar().setTitle(R.string.auditbill_title);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		tvEmpty = (TextView) findViewById(R.id.auditbill_empty);
		listView = (ListView) findViewById(R.id.auditbill_listview);
		adapter = new AuditBillAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				checked.put(position, !checked.get(position));
				adapter.notifyDataSetChanged();
			}
		});
		loadBills();
	}

	/** 取等待审核的单据 */
	private void loadBills() {
		HttpUtils.httpGetArray(mContext, new String[] { "FuncType" }, new String[] { "getbillauditinglist" },
				R.string.loading, new OnHttpSucessListener<JSONArray>() {
					@Override
					public void doHttpSucess(JSONArray result) {
						bills = result;
						checked.clear();
						tvEmpty.setVisibility(result.length() == 0 ? View.VISIBLE : View.GONE);
						adapter.notifyDataSetChanged();
					}
				}, null, new OnHttpErroListener() {
					@Override
					public void doHttpError() {
						showToast(R.string.connect_error);
					}
				}, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_audit_bill, menu);
		getMenuInflater().inflate(R.menu.menu_audit_error, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.audit || item.getItemId() == R.id.reject) {
			audit(item.getItemId() == R.id.audit);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** 勾选的单据审核通过(pass)或驳回,完成后重新取列表 */
	private void audit(boolean pass) {
		StringBuilder vchcodes = new StringBuilder();
		for (int i = 0; i < bills.length(); i++) {
			if (checked.get(i)) {
				vchcodes.append(vchcodes.length() == 0 ? "" : ",").append(bills.optJSONObject(i).optString("vchcode"));
			}
		}
		if (vchcodes.length() == 0) {
			showToast(R.string.auditbill_choosenone);
			return;
		}
		HttpUtils.httpPostObject(mContext, new String[] { "FuncType", "vchcodes", "pass" },
				new String[] { "auditbill", vchcodes.toString(), pass ? "1" : "0" }, R.string.loading,
				R.string.connect_error, new OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						if (result.optInt("code", -1) == 0) {
							showToast(String.format(getRString(R.string.auditbill_done), result.optInt("count")));
						} else {
							showToast(result.optString("msg"));
						}
						loadBills();
					}
				}, (OnHttpProcessListener) null, false);
	}

	private class AuditBillAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bills.length();
		}

		@Override
		public Object getItem(int position) {
			return bills.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_auditbillmain, parent, false);
			}
			JSONObject bill = bills.optJSONObject(position);
			((CheckBox) convertView.findViewById(R.id.auditbill_check)).setChecked(checked.get(position));
			((TextView) convertView.findViewById(R.id.auditbill_number)).setText(
					BillFactory.getVchName(mContext, bill.optInt("vchtype")) + "  " + bill.optString("number"));
			((TextView) convertView.findViewById(R.id.auditbill_info)).setText(bill.optString("date") + "  "
					+ bill.optString("bfullname") + "  " + bill.optString("loginname"));
			((TextView) convertView.findViewById(R.id.auditbill_total)).setText(bill.optString("total"));
			return convertView;
		}
	}
}
