/*
 * Shows one operator's daily sales summary for a chosen date as a two-column list, read from local
 * SQLite tables and limited to vouchers with a positive submit count. On start, and after the
 * condition screen returns a new date, firstLoad builds seven fixed summary entries followed by
 * the first 14 per-account (KJKM) totals. refreshData then packs these entries two per
 * EachlineItem row for the adapter. Pull-to-load-more stays available while fewer entries are
 * shown than recordCount reports, and each further page of 20 account totals continues the
 * half-filled last row. The fields date, pageindex, data and recordcount link these steps, and the
 * print action hands the current rows and date to another screen.
 */
package com.nordenia.wlbcarsale.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcommon.report.EmployeeDailySaleReportPrint;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.report.model.EachlineItem;
import com.nordenia.wlbmiddleware.report.model.EmployeeDailySaleReportModel;
import com.nordenia.wlbmiddleware.xlistview.IXListViewLoadMore;
import com.nordenia.wlbmiddleware.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 员工日报
 */
public class EmployeeDailySaleReport extends ActivitySupportParent {

	/**
	 * Request code for the date condition screen; onActivityResult reloads only for this code and
	 * only with RESULT_OK.
	 */
	public static final int REQUEST_DAILY_CONDITION = 1;
	private XListView lv_dailysalereport;
	/**
	 * Display rows, each holding up to two entries. After firstLoad the list holds at least the
	 * fixed entries, which onLoadMore and refreshData rely on when they read the last row.
	 */
	private ArrayList<EachlineItem> data = new ArrayList<EachlineItem>();
	private DailySaleReportAdapter adapter = new DailySaleReportAdapter(this);
	private TextView tv_searchdate;
	/**
	 * Offset for the KJKM limit clause. onLoadMore sets it to the number of entries shown, and
	 * loadKJKMDataFromDB lowers it by 7 in place, so it must be 0 again before a fresh first load.
	 */
	private int pageindex = 0;
	/**
	 * Expected total entry count for the date, taken from recordCount and compared with the shown
	 * count to toggle load-more.
	 */
	private int recordcount = 0;
	/**
	 * Query date as text; it defaults to today, is replaced by the condition screen's choice and
	 * is bound into every query.
	 */
	private String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employeedailysalereport);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.report_dailysalereport);

		lv_dailysalereport = (XListView) findViewById(R.id.lv_dailysalereport);
		tv_searchdate = (TextView) findViewById(R.id.tv_searchdate);
		lv_dailysalereport.setAdapter(adapter);
		date = ComFunc.DateToString(new Date());
		tv_searchdate.setText(date);
		firstLoad();
	}

	private void firstLoad() {
		// The callback derives the offset from the entries already shown instead of keeping a page
		// counter.
		lv_dailysalereport.setPullLoadEnable(new IXListViewLoadMore() {
			@Override
			public void onLoadMore() {
				EachlineItem lastitem = data.get(data.size() - 1);
				// A null second slot means an odd entry count: 11 rows hold 21 entries, so the
				// offset is 21, not 22.
				if (lastitem.item2 == null) {
					pageindex = (data.size() * 2) - 1;
				} else {
					pageindex = (data.size() * 2);
				}
				JSONArray array = loadKJKMDataFromDB(date, true);
				refreshData(array);
			}
		});
		// The count is taken before any rows are added so that refreshData can decide whether to
		// show load-more.
		recordcount = recordCount();
		JSONArray nochange = loadNoChangeDataFromDB(date, true);

		// Account totals are appended after the fixed entries in one array so that pairing starts
		// at the first row. With pageindex 0 this reads the first 14 accounts.
		JSONArray kjkm = loadKJKMDataFromDB(date, false);
		for (int i = 0; i < kjkm.length(); i++) {
			try {
				nochange.put(kjkm.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		refreshData(nochange);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_employeedailysalereport, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void searchCondition() {
		Intent intent = new Intent(this, EmployeeDailySaleCondition.class);
		startActivityForResult(intent, REQUEST_DAILY_CONDITION);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Both actions still fall through to the superclass call.
		if (id == R.id.actionbutton_toprint) {
			toPrint();
		} else if (id == R.id.actionbutton_searchdailyreport) {
			searchCondition();
		}
		return super.onOptionsItemSelected(item);
	}

	private void toPrint() {
		Intent intent = new Intent(this, EmployeeDailySaleReportPrint.class);
		intent.putExtra("data", data);
		intent.putExtra("date", date);
		// Request code 54 is not handled in onActivityResult, so the print screen's result is
		// ignored here.
		startActivityForResult(intent, 54);
	}

	/**
	 * 
	 * 从JSONArray中根据某一index取对象
	 */
	private EmployeeDailySaleReportModel modelFromJSON(JSONArray result, int i) {
		EmployeeDailySaleReportModel model = null;
		// An index past the end yields null, which refreshData uses as the empty partner of an odd
		// last entry. A missing key still returns the model, with whatever fields were set before
		// the exception.
		if (result.length() <= i) {
			model = null;
		} else {
			model = new EmployeeDailySaleReportModel();
			try {
				JSONObject obj = result.getJSONObject(i);
				model.setName(obj.getString("name"));
				model.setValue(obj.getString("value"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return model;
	}

	private void refreshData(JSONArray result) {
		// Pairs entries two per line, a half-empty last line taking the first entry. With an odd
		// count, modelFromJSON returns null for the missing partner, so only the last line can
		// have item2 null.
		int i = 0;
		if (data.size() > 0 && data.get(data.size() - 1).item2 == null && result.length() > 0) {
			data.get(data.size() - 1).item2 = modelFromJSON(result, i++);
		}
		for (; i < result.length(); i += 2) {
			EachlineItem group = new EachlineItem(modelFromJSON(result, i), modelFromJSON(result, i + 1));
			data.add(group);
		}
		adapter.notifyDataSetChanged();
		// Entries shown equals rows times two, less one for a half row. For example, 11 rows with
		// an empty last slot give 21, and against a recordcount of 30 load-more stays visible.
		int datasize = data.size() * 2;
		EachlineItem lastitem = data.get(data.size() - 1);
		if (lastitem.item2 == null) {
			datasize = datasize - 1;
		}
		if (datasize < recordcount) {
			lv_dailysalereport.showPullLoad();
		} else {
			lv_dailysalereport.hidePullLoad();
		}
	}

	/**
	 * 
	 * 查询记录总数, 判断是否可以加载更多数据
	 */
	private int recordCount() {
		// Counts distinct account full names from vchtype 4 detail lines and from vchtype 11/45
		// header accounts, limited to the operator, the date and positive submit counts. The union
		// merges names found in both sources before grouping.
		String sql = " select count(1) count from (select fullname  from(select a.fullname fullname  from t_base_atypecw a,bakdly b,dlyndx d"
				+ "	where  d.loginid=? and d.date=? and  d.vchtype='4' and b.vchcode = d.vchcode and a.typeid = b.atypeid and d.submitcount>0 "
				+ " union select a.fullname fullname from t_base_atypecw a, dlyndx d where  d.loginid=? and d.date=? and  d.vchtype in ('11','45')  "
				+ "and a.typeid = d.account and  d.submitcount>0  ) temp group by fullname)tempgroup ";
		// Four placeholders, bound as operator and date twice, in query order.
		int count = db.getIntFromSQL(sql, new String[] { WlbMiddlewareApplication.OPERATORID, date,
				WlbMiddlewareApplication.OPERATORID, date });

		return count + 7;// 非KJKM
	}

	/**
	 * 
	 * 非KJKM部分
	 * @param date
	 * @param firstload
	 *            是否是第一次加载
	 */
	private JSONArray loadNoChangeDataFromDB(String date, boolean firstload) {

		final JSONArray array = new JSONArray();

		StringBuilder sqlnochange = new StringBuilder();

		// Five aggregates, each tagged by fullname and ordered by nid: sales (vchtype 11), returns
		// (45), discount totals, receipts (vchtype 11 account totals plus vchtype 4 detail totals,
		// joined by union all) and payments (45). An aggregate without group by returns one row
		// even with no matches, so this yields the seven entries matched by the 7 in recordCount.
		sqlnochange
				.append("select count(1) count,total(total) total,'sy' as fullname,0 as nid from(select d.vchcode,total(b.tax_total) total from dlyndx d,bakdly b where")
				.append(" d.loginid=? and d.date=? and d.vchtype ='11' and d.vchcode= b.vchcode  and  d.submitcount>0  group by d.vchcode ) tempsy ")
				.append("union ")// 销售笔数
				.append("select count(1) count,total(total) total,'th' as fullname,1 as nid from (select count(d.vchcode) ,total(b.tax_total) total,'th' as fullname,1 as nid from dlyndx d,bakdly b where ")
				.append(" d.loginid=? and d.date=? and d.vchtype ='45' and d.vchcode= b.vchcode  and d.submitcount>0 group by d.vchcode )tempth ")
				.append("union ")// 退货
				.append("select count(1) count,total(wipezerototal) total,'yh' as fullname,2 as nid from dlyndx  where  loginid=? and  date =? and vchtype = '11' and submitcount>0 ")
				.append(" union ")// 优惠
				.append("select count(1) count,total(total) total,'sk' as fullname,3 as nid from (select total(accounttotal) total from dlyndx where loginid=? and date=? and vchtype='11' and submitcount>0 ")
				.append("union all select total(b.total) total from t_base_atypecw a, bakdly b ,dlyndx d where  d.loginid=? and d.date =? and d.vchtype='4' and a.typeid=b.atypeid and b.vchcode = d.vchcode and d.submitcount>0 ")
				.append(")tempsk union ")// 收款
				.append("select count(1) count,total(accounttotal) total,'fk' as fullname,4 as nid from dlyndx where loginid=? and date=? and vchtype = '45' and submitcount>0 ")
				.append(" order by nid");

		// Maps each tagged row into one or two name/value entries. The sy and th rows give a count
		// and an amount, the others an amount only, and each amount is prefixed with the currency
		// symbol from resources.
		SQLiteTemplate.RowMapper<Cursor> rm = new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int index) {
				if (cursor != null) {
					try {
						String count = cursor.getString(cursor.getColumnIndex("count"));
						String total = cursor.getString(cursor.getColumnIndex("total"));
						String fullname = cursor.getString(cursor.getColumnIndex("fullname"));
						if (fullname.equals("sy")) {
							JSONObject obj = new JSONObject();
							obj.put("name", "销售笔数");
							obj.put("value", count + "笔");
							array.put(obj);
							JSONObject obj1 = new JSONObject();
							obj1.put("name", "销售金额");

							obj1.put("value", getResources().getString(R.string.total_symbol) + ComFunc.totalForDailyReport(total));
							array.put(obj1);

						} else if (fullname.equals("th")) {
							JSONObject obj = new JSONObject();
							obj.put("name", "退货笔数");
							obj.put("value", count + "笔");
							array.put(obj);
							JSONObject obj1 = new JSONObject();
							obj1.put("name", "退货金额");

							obj1.put("value", getResources().getString(R.string.total_symbol) + ComFunc.totalForDailyReport(total));
							array.put(obj1);
						} else if (fullname.equals("yh")) {
							JSONObject obj = new JSONObject();
							obj.put("name", "优惠金额");

							obj.put("value", getResources().getString(R.string.total_symbol) + ComFunc.totalForDailyReport(total));
							array.put(obj);
						} else if (fullname.equals("sk")) {
							JSONObject obj = new JSONObject();
							obj.put("name", "收款金额");

							obj.put("value", getResources().getString(R.string.total_symbol) + ComFunc.totalForDailyReport(total));
							array.put(obj);
						} else if (fullname.equals("fk")) {
							JSONObject obj = new JSONObject();
							obj.put("name", "付款金额");

							obj.put("value", getResources().getString(R.string.total_symbol) + ComFunc.totalForDailyReport(total));
							array.put(obj);

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The cursor is returned unchanged, because the entries are collected into the
				// enclosing array instead.
				return cursor;

			}
		};

		// Twelve placeholders: operator and date for each of the six selects, including both
		// halves of the receipt union, in textual order.
		db.queryForList(rm, sqlnochange.toString(), new String[] { WlbMiddlewareApplication.OPERATORID, date, WlbMiddlewareApplication.OPERATORID, date, WlbMiddlewareApplication.OPERATORID, date,
				WlbMiddlewareApplication.OPERATORID, date, WlbMiddlewareApplication.OPERATORID, date, WlbMiddlewareApplication.OPERATORID, date });
		return array;
	}

	/**
	 * 
	 * 获取KJKM数据
	 * @param date
	 *            日期
	 * @param loadMore
	 *            是否为加载更多
	 */
	private JSONArray loadKJKMDataFromDB(String date, boolean loadMore) {
		final JSONArray array = new JSONArray();
		// The first page takes 14 accounts so that the first load shows 7 + 14 = 21 entries; later
		// pages take 20.
		int pagesize = 20;
		if (!loadMore) {
			pagesize = 14;
		} else {
			// On load more, the offset is lowered by the 7 fixed entries before it is used in the
			// limit clause. For example, 21 shown entries give offset 14.
			pageindex = pageindex - 7;
		}
		// For each account, takes vchtype 4 detail totals plus, per dlyndx account, vchtype 11
		// account totals minus vchtype 45 ones. Rows are summed per full name, sorted by user code
		// and paged by the offset and size placed in the limit clause.
		String sql = "select fullname,total(total) total ,usercode from "
				+ "(select a.fullname fullname ,b.total total,a.usercode usercode from t_base_atypecw a,bakdly b,dlyndx d where  d.loginid=? and d.date=? and  d.vchtype='4' and b.vchcode = d.vchcode and a.typeid = b.atypeid  and d.submitcount>0 "
				+ " union all select a.fullname fullname ,d.total total,a.usercode usercode from t_base_atypecw a,(select total(td.total) total,td.account account from (select total(-d1.accounttotal) total,account from dlyndx d1 where d1.vchtype = 45 and d1.loginid=? and d1.date=? and d1.submitcount>0 group by d1.account union all select total(d1.accounttotal) total ,account from dlyndx d1 where d1.vchtype = 11 and d1.loginid=? and d1.date=? and d1.submitcount>0 group by d1.account ) td group by td.account) d where a.typeid = d.account) temptb  group by fullname order by usercode limit "
				+ pageindex + "," + pagesize;

		SQLiteTemplate.RowMapper<Cursor> rm = new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cursor, int index) {
				if (cursor != null) {
					try {
						String fullname = cursor.getString(cursor.getColumnIndex("fullname"));
						String total = cursor.getString(cursor.getColumnIndex("total"));
						JSONObject obj = new JSONObject();
						obj.put("name", fullname);

						obj.put("value", getResources().getString(R.string.total_symbol) + ComFunc.totalForDailyReport(total));
						array.put(obj);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return cursor;

			}
		};

		// Six placeholders: operator and date for the detail branch, then for the vchtype 45
		// subquery and the vchtype 11 subquery.
		db.queryForList(rm, sql, new String[] { WlbMiddlewareApplication.OPERATORID, date, WlbMiddlewareApplication.OPERATORID, date, WlbMiddlewareApplication.OPERATORID, date });
		return array;
	}

	private void reloadData() {
		// The offset is reset and the list emptied and redrawn so that firstLoad rebuilds the
		// fixed entries from row one and reads the first KJKM page at offset 0.
		pageindex = 0;
		data.removeAll(data);
		adapter.notifyDataSetChanged();
		firstLoad();
	}

	@Override
	protected void onActivityResult(int requstCode, int resultCode, Intent data) {
		super.onActivityResult(requstCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requstCode == REQUEST_DAILY_CONDITION) {
				// Here data is the returned Intent, which shadows the row list field.
				date = data.getStringExtra("choosedate");
				tv_searchdate.setText(date);
				reloadData();
			}
		}
	}

	/**
	 * Adapts the row list to the XListView, one view per EachlineItem, with the first entry on the
	 * left and the optional second on the right.
	 */
	class DailySaleReportAdapter extends BaseAdapter {
		Context mContext;

		public DailySaleReportAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// a new row view is always inflated, so no stale second column is shown
			if (true) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_dailysalereport, null);
				holder.name1 = (TextView) convertView.findViewById(R.id.tv_name1);
				holder.value1 = (TextView) convertView.findViewById(R.id.tv_value1);
				holder.name2 = (TextView) convertView.findViewById(R.id.tv_name2);
				holder.value2 = (TextView) convertView.findViewById(R.id.tv_value2);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			EachlineItem group = data.get(position);
			// item1 is never null, since refreshData builds it from an index inside the array.
			holder.name1.setText(group.item1.getName());
			holder.value1.setText(group.item1.getValue());
			// The right column stays blank for an odd last entry.
			if (group.item2 != null) {
				holder.name2.setText(group.item2.getName());
				holder.value2.setText(group.item2.getValue());
			}
			return convertView;
		}

		/**
		 * Holds a row's four text views and is stored as the view tag.
		 */
		class Holder {
			TextView name1;
			TextView value1;
			TextView name2;
			TextView value2;
		}

	}
}
