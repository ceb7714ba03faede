/*
 * Shows one employee's sign-in records between two dates as a table, and lets the user plot those
 * records on a map. onCreate reads the date range and employee id from the launching intent.
 * initView then registers the columns, loads the rows and binds them to the list. getListData runs
 * one query for the sign-in rows, then one lookup per row that adds the customer's name and code
 * into the same map. Tapping a row, or choosing the path menu item, passes the kept employee id
 * and dates to OverlayFunc.
 */
package com.nordenia.wlbcommon.report;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.storemanagement.OverlayFunc;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 汇总表详情明细页
 * 
 */
public class SigninDetailsReportActivity extends ActivitySupportParent {
	/*
	 * 列表对象
	 */
	private ListView mListView;
	/*
	 * 列表适配器
	 */
	private TableAdapter mAdapter;
	/*
	 * 列表数据
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	/*
	 * 开始时间
	 */
	private String startDate;
	/*
	 * 结束时间
	 */
	private String endDate;
	/*
	 * 员工id
	 */
	private String employeeid;
	/*
	 * 员工名字
	 */
	private TextView tv_emplloyee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_signindetailsreport);
		getActionBar().setTitle(R.string.select_signin_details);
		// 显示返回键
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// 获取数据
		getIntentData();
		// 初始化界面
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(mContext);
		menuInflater.inflate(R.menu.menu_signdetail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// 轨迹绘制
		if (id == R.id.actionbutton_signinpath) {
			// Draws the employee's whole track over the intent's date range, with an empty string
			// as the last argument.
			OverlayFunc.ShowOverlayByOperater(mContext, employeeid, startDate,
					endDate, "");
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 获取数据
	 */
	private void getIntentData() {
		// These three extras are passed unchanged as the bind arguments of the sign-in query, in
		// the order start date, end date, employee id.
		startDate = getIntent().getStringExtra("startDate");
		endDate = getIntent().getStringExtra("endDate");
		employeeid = getIntent().getStringExtra("employeeid");
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		tv_emplloyee = (TextView) findViewById(R.id.tv_emplloyee);
		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new TableAdapter(this, mListView, true);
		// Columns must be registered before initAdapter gets the title row, and getListData must
		// fill mList before setTableData hands it to the adapter.
		addTableField();
		mAdapter.initAdapter((LinearLayout) findViewById(R.id.title_layout));
		getListData();
		mAdapter.setTableData(mList);
		mListView.setAdapter(mAdapter);
		// 条目点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// position indexes mList directly, which keeps the query's newest-first order. The
				// row's date is passed as both start and end, so only that day is shown. rec is
				// the row's _id, stored as an Integer.
				String date = mList.get(position).get("date").toString();
				String vchcode = mList.get(position).get("vchcode").toString();
				int rec = (Integer) mList.get(position).get("rec");
				// 显示覆盖物
				OverlayFunc.showLocationPoint(mContext, employeeid, date, date,
						vchcode, rec);
			}
		});
	}

	/**
	 * 添加显示字段
	 */
	private void addTableField() {
		// Each column is tied to a map key filled in getListData and given a width; the memo
		// column is widest at 500.
		mAdapter.addField("date", getRString(R.string.signdate), 300);
		mAdapter.addField("address", getRString(R.string.signinaddress), 200);
		mAdapter.addField("fullname", getRString(R.string.signcustomername),
				200);
		mAdapter.addField("usercode", getRString(R.string.signincustomercode),
				200);
		mAdapter.addField("signfrom", getRString(R.string.signin_from),
				200);
		mAdapter.addField("details", getRString(R.string.billmemo), 500);

	}

	/**
	 * 处理签到来源
	 * 
	 * @param fromInEn
	 *            签到来源标识
	 * @return 签到来源显示文字
	 */
	private String dealWithSignfrom(String fromInEn) {
		// Any source code other than the three known constants becomes an empty label.
		return fromInEn.equals(WlbMiddlewareApplication.SIGN_MANUAL) ? "手动签到" : fromInEn
				.equals(WlbMiddlewareApplication.SIGN_AUTO) ? "自动签到" : fromInEn.equals(WlbMiddlewareApplication.SIGN_BILL) ? "单据生成"
				: "";

	}

	/**
	 * 获取列表数据
	 */
	private void getListData() {
		// Returns the employee's rows within the inclusive date range, newest date first.
		List<Map<String, Object>> tempMainList = db
				.queryForList(
						new SQLiteTemplate.RowMapper<Map<String, Object>>() {

							@Override
							public Map<String, Object> mapRow(Cursor cursor,
									int index) {
								Map<String, Object> map = new HashMap<String, Object>();
								// 序号
								map.put("rec", cursor.getInt(cursor
										.getColumnIndex("_id")));
								// 日期
								map.put("date", cursor.getString(cursor
										.getColumnIndex("date")));
								// 地址
								map.put("address", cursor.getString(cursor
										.getColumnIndex("address")));
								// 备注
								String details = cursor.getString(cursor
										.getColumnIndex("details"));
								// Long memos are cut: an 80-character memo shows its first 59
								// characters followed by "...", while a 59-character memo is kept
								// whole.
								if (details.length() > 59) {
									details = details.substring(0, 59) + "...";
								}
								map.put("details", details);
								// 签到来源
								map.put("signfrom",
										dealWithSignfrom(cursor.getString(cursor
												.getColumnIndex("signfrom"))));
								// 客户id
								map.put("ctypeid", cursor.getString(cursor
										.getColumnIndex("ctypeid")));
								// 单据号
								map.put("vchcode", cursor.getString(cursor
										.getColumnIndex("vchcode")));
								// Each mapped row overwrites the header label, so the name shown
								// comes from the last row mapped; with no rows the label is left
								// unchanged.
								tv_emplloyee.setText(cursor.getString(cursor
										.getColumnIndex("loginname")));
								return map;
							}

						},
						"select _id,date,address,details,loginname,date,signfrom,ctypeid,vchcode  from "
								+ "t_store_signin s  "
								+ "where s.date>=? and s.date<= ? and s.loginid=? order by s.date desc  " ,
						new String[] { startDate, endDate, employeeid });
		// 查询客户信息
		for (int i = 0; i < tempMainList.size(); i++) {
			final Map<String, Object> map = tempMainList.get(i);
			final String typeid = (String) map.get("ctypeid");
			// The mapper writes fullname and usercode straight into the row map, so the return
			// value of queryForObject is not needed.
			db.queryForObject(new SQLiteTemplate.RowMapper<Map<String, Object>>() {
				@Override
				public Map<String, Object> mapRow(Cursor cursor, int index) {
					map.put("fullname", cursor.getString(cursor
							.getColumnIndex("fullname"))); // 客户名称
					map.put("usercode", cursor.getString(cursor
							.getColumnIndex("usercode"))); // 客户编号
					return map;
				}
			},
					"select fullname,usercode from t_base_btype where typeid=? ",
					new String[] { typeid });
			// Rows are appended in the first query's order, so a list position always refers to
			// the same record the click handler reads.
			mList.add(map);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name matches the one passed in onPause, so the statistics service can pair the
		// page start with its end.
		StatService.onPageStart(this, "SigninDetailsReportActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"SigninDetailsReportActivityp");
	}

}
