/*
 * Shows one list of bills of the types from types(): first the unsubmitted bills stored locally
 * for the current operator, then the server's bills fetched page by page. onResume rebuilds the
 * list each time. loadBills reads the local rows and requests the first server page, and
 * LoadMoreListView asks for later pages through onLoadMore. rows is the adapter's data, and
 * localCount counts its leading local rows, which ties list positions to server offsets. Taps go
 * to openBill, and the add item starts a new bill of a permitted type.
 */
package com.nordenia.wlbcommon.bills;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpErroListener;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpSucessListener;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;

/**
 * 单据列表:vchtypeStr 中的单据类型,extra pageparam 为其中一种时只列该类型(0为全部)。
 * 先列本机未提交的单据,再按页列服务器上本操作员的单据,都是新的在前;
 * 点一行按 billMap 打开该类型的单据界面,新增按钮新建所选类型的单据。
 */
public class BillList extends ActivitySupport {

	/** 列出的单据类型,逗号分隔;子类在 super.onCreate 之前设定 */
	protected String vchtypeStr;
	/** 单据类型 → 单据界面 */
	protected Map<Integer, Class<?>> billMap = new HashMap<Integer, Class<?>>();

	private int pageparam;
	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	private int localCount;
	private LoadMoreListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_list);
		initBillDictionary();
		// This check runs after initBillDictionary, so a subclass must set vchtypeStr before
		// calling super.onCreate to replace the default.
		if (vchtypeStr == null) {
			vchtypeStr = "151,11,45,21";
		}
		pageparam = getIntent().getIntExtra("pageparam", 0);
		setTitle(BillFactory.getVchName(this, pageparam));
		listView = (LoadMoreListView) findViewById(R.id.listview_billlist);
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.bill_list_item,
				new String[] { "vchname", "numbershow", "date", "bfullname", "totalshow" }, new int[] {
						R.id.textview_billtype, R.id.tv_number, R.id.tv_date, R.id.tv_bfullname, R.id.tv_sum }));
		listView.setListItem(rows);
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int offset) {
				// Subtracting localCount turns a position in the whole list into a count of server
				// rows, the same measure doHttpSucess checks against.
				loadServerBills(offset - localCount);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past rows.size() are not data rows and are ignored.
				if (position < rows.size()) {
					openBill(rows.get(position));
				}
			}
		});
	}

	/** 通用单据类型,与 BillFactory 相同 */
	protected void initBillDictionary() {
		// The no-argument factory is built only to copy its base type map; subclasses override
		// this to add their own types.
		billMap.putAll(new BillFactory().billMap);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume brings in bills created or submitted on other screens.
		loadBills();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/** 列出的类型:pageparam 或 vchtypeStr 中全部 */
	private List<Integer> types() {
		List<Integer> list = new ArrayList<Integer>();
		// Each comma-separated entry must be an integer (surrounding spaces allowed) or parseInt
		// throws. Pageparam 0 keeps every entry; otherwise only the matching one is kept.
		for (String s : vchtypeStr.split(",")) {
			int type = Integer.parseInt(s.trim());
			if (pageparam == 0 || pageparam == type) {
				list.add(type);
			}
		}
		return list;
	}

	private void loadBills() {
		rows.clear();
		List<Integer> types = types();
		StringBuilder marks = new StringBuilder();
		String[] args = new String[types.size() + 1];
		args[0] = WlbMiddlewareApplication.OPERATORID;
		for (int i = 0; i < types.size(); i++) {
			// For types 151 and 11 this builds the placeholders ?,? and args {operator id, 151,
			// 11}, with the operator id bound to loginid first.
			marks.append(i == 0 ? "?" : ",?");
			args[i + 1] = String.valueOf(types.get(i));
		}
		if (db != null) {
			// Only this operator's bills with submitcount 0 are listed, newest vchcode first.
			rows.addAll(db.queryForList(new SQLiteTemplate.RowMapper<Map<String, Object>>() {
				@Override
				public Map<String, Object> mapRow(Cursor cur, int index) {
					Map<String, Object> row = new HashMap<String, Object>();
					row.put("vchcode", cur.getInt(0));
					row.put("vchtype", cur.getInt(1));
					row.put("date", cur.getString(2));
					// The left join leaves fullname null when no btype row matches, and that is
					// shown as an empty string.
					row.put("bfullname", cur.isNull(3) ? "" : cur.getString(3));
					row.put("total", cur.getDouble(4));
					row.put("local", true);
					row.put("numbershow", getRString(R.string.BillList_sub_unsubmit));
					return row;
				}
			}, "select a.vchcode, a.vchtype, a.date, b.fullname, a.total from dlyndx a"
					+ " left join t_base_btype b on b.typeid = a.btypeid where a.loginid = ? and a.submitcount = 0"
					+ " and a.vchtype in (" + marks + ") order by a.vchcode desc", args));
		}
		localCount = rows.size();
		for (Map<String, Object> row : rows) {
			decorate(row);
		}
		listView.loadComplete(localCount);
		loadServerBills(0);
	}

	private void loadServerBills(final int offset) {
		StringBuilder csv = new StringBuilder();
		for (int type : types()) {
			csv.append(csv.length() == 0 ? "" : ",").append(type);
		}
		HttpUtils.httpGetObject(this, new String[] { "FuncType", "vchtype", "pageindex", "pagesize" },
				new String[] { "GetBillList", csv.toString(), String.valueOf(offset), WlbMiddlewareApplication.PAGESIZE },
				-1, new OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						// Drops a stale response whose offset no longer equals the server row
						// count. For example, with 2 local and 20 server rows a request goes out
						// with offset 20. If a resume first resets rows to the 2 local ones, 2 - 2
						// = 0 does not match 20 and the page is discarded.
						if (offset != rows.size() - localCount) {
							return;
						}
						JSONArray list = result.optJSONArray("list");
						for (int i = 0; list != null && i < list.length(); i++) {
							JSONObject item = list.optJSONObject(i);
							Map<String, Object> row = new HashMap<String, Object>();
							row.put("vchcode", item.optInt("vchcode"));
							row.put("vchtype", item.optInt("vchtype"));
							row.put("date", item.optString("date"));
							row.put("bfullname", item.optString("bfullname"));
							row.put("total", item.optDouble("total", 0));
							row.put("local", false);
							// State 1 appends the awaiting-audit label to the bill number; other
							// states show the number alone.
							row.put("numbershow", item.optInt("state") == 1 ? item.optString("number") + " "
									+ getRString(R.string.BillList_sub_waitaudit) : item.optString("number"));
							decorate(row);
							rows.add(row);
						}
						// The expected total is the local rows plus the server's recordcount.
						listView.loadComplete(localCount + result.optInt("recordcount"));
					}
				}, null, new OnHttpErroListener() {
					@Override
					public void doHttpError() {
						// On failure, the rows already held are reported as the full count.
						listView.loadComplete(rows.size());
					}
				}, false);
	}

	private void decorate(Map<String, Object> row) {
		row.put("vchname", BillFactory.getVchName(this, (Integer) row.get("vchtype")));
		// Local and server rows both pass through here, so every row has vchname and totalshow,
		// two of the keys the adapter binds.
		row.put("totalshow", ComFunc.TotalZeroToEmpty((Double) row.get("total")));
	}

	/** 本机单据直接打开;服务器单据有本机副本时打开副本,否则只读打开服务器单据 */
	private void openBill(Map<String, Object> row) {
		int vchtype = (Integer) row.get("vchtype");
		int vchcode = (Integer) row.get("vchcode");
		Class<?> cls = billMap.get(vchtype);
		if (cls == null) {
			showToast(getRString(R.string.BillFactory_msg_no_supporttype));
			return;
		}
		Intent intent = new Intent(this, cls);
		intent.putExtra("vchtype", vchtype);
		if (!(Boolean) row.get("local")) {
			// A server bill with a local copy, found by servervchcode, opens that copy under its
			// local vchcode. A result of 0 means no copy, and the server bill opens with isremote
			// set.
			int local = db == null ? 0 : db.getIntFromSQL("select vchcode from dlyndx where servervchcode = ?",
					new String[] { String.valueOf(vchcode) });
			if (local == 0) {
				intent.putExtra("isremote", true);
			} else {
				vchcode = local;
			}
		}
		intent.putExtra("vchcode", vchcode);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_billlist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.abtn_add) {
			return super.onOptionsItemSelected(item);
		}
		// With a single type selected, the bill is started directly. Otherwise the user picks from
		// the types that have a screen and pass menuLimited.
		if (pageparam != 0) {
			newBill(pageparam);
			return true;
		}
		final List<Integer> allowed = new ArrayList<Integer>();
		List<String> names = new ArrayList<String>();
		for (int type : types()) {
			if (billMap.containsKey(type) && ComFunc.menuLimited(db, BillFactory.menuIdOf(type))) {
				allowed.add(type);
				names.add(BillFactory.getVchName(this, type));
			}
		}
		if (allowed.isEmpty()) {
			showToast(getRString(R.string.BillFactory_msg_no_limit));
			return true;
		}
		new AlertDialog.Builder(this).setTitle(R.string.BillList_sub_choosetype)
				.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// allowed and names are filled together, so which indexes the same type in
						// both.
						newBill(allowed.get(which));
					}
				}).show();
		return true;
	}

	private void newBill(int vchtype) {
		Class<?> cls = billMap.get(vchtype);
		if (cls == null) {
			showToast(getRString(R.string.BillFactory_msg_no_supporttype));
		} else if (!ComFunc.menuLimited(db, BillFactory.menuIdOf(vchtype))) {
			showToast(getRString(R.string.BillFactory_msg_no_limit));
		} else {
			Intent intent = new Intent(this, cls);
			intent.putExtra("vchtype", vchtype);
			startActivity(intent);
		}
	}
}
