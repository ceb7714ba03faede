/*
 * Shows one employee's sign-in records within a date range, newest first, read from the local
 * t_store_signin table that the criteria screen fills. The start date, end date and employee id
 * come from the launching intent and are bound as query parameters, so getIntentData must run
 * before initView. Each record is joined to t_base_btype to get the customer name and code, and
 * its source code is turned into a label. Tapping a row or the path menu item passes the employee
 * id and a date range to OverlayFunc.
 */
package com.nordenia.wlbcarsale.report;

import android.content.res.Configuration;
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

import com.nordenia.wlbcarsale.CarSaleParent;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.storemanagement.OverlayFunc;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SigninDetailsReportActivity extends CarSaleParent {
	
	private TextView tv_emplloyee;
	private ListView mListView;
	private TableAdapter mAdapter;
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private String startDate;
	private String endDate;
	private String employeeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		
		setContentView(R.layout.activity_signindetailsreport);
		
		getActionBar().setTitle(R.string.select_signin_details);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		getIntentData();
		initView();
	}
	/**
	 * 填充菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(mContext);
		menuInflater.inflate(R.menu.menu_signdetail, menu);
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * 横竖屏切换处理
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.actionbutton_signinpath:
			// Shows the path over the whole range passed in the intent.
			OverlayFunc.ShowOverlayByOperater(mContext, employeeid, startDate, endDate);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	private void getIntentData() {
		startDate = getIntent().getStringExtra("startDate");
		endDate = getIntent().getStringExtra("endDate");
		employeeid = getIntent().getStringExtra("employeeid");
	}
	private void initView(){
		tv_emplloyee = (TextView) findViewById(R.id.tv_emplloyee);
		mListView = (ListView) findViewById(R.id.listView);
		// Fields must be added before initAdapter builds the header row, and rows must be loaded
		// before setTableData.
		mAdapter = new TableAdapter(this, mListView, true);
		addTableField();
		mAdapter.initAdapter((LinearLayout) findViewById(R.id.title_layout));
		getListData();
		mAdapter.setTableData(mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the row's own date as both start and end, so the path covers that single
				// sign-in moment.
				String date =  mList.get(position).get("date").toString();
				OverlayFunc.ShowOverlayByOperater(mContext, employeeid, date, date);
			}
			 
		});
	}
	private void addTableField() {
		mAdapter.addField("date", getRString(R.string.signdate), 300);
		mAdapter.addField("address", getRString(R.string.signinaddress), 200);
		mAdapter.addField("fullname", getRString(R.string.signcustomername), 200);
		mAdapter.addField("usercode", getRString(R.string.signincustomercode), 200);
		mAdapter.addField("signfrom", getRString(R.string.signin_from), 200);
		
		mAdapter.addField("details", getRString(R.string.billmemo), 300);
	}
	/**
	 * Unknown or empty source codes, including the "" that saveData stores when the server omits
	 * signfrom, show as an empty cell.
	 */
	private String dealWithSignfrom(String fromInEn) {
		if (fromInEn.equals(Constants.SIGN_MANUAL)) {
		return "手动签到";
		}else if (fromInEn.equals(Constants.SIGN_AUTO)) {
			return "自动签到";
		}
		else if(fromInEn.equals(Constants.SIGN_BILL))
			return "单据生成";
		return "";
	}
	private void getListData() {
		// The date bounds are inclusive text comparisons, so they hold only while stored dates and
		// intent dates share one format.
		mList = 
				db.queryForList(new SQLiteTemplate.RowMapper<Map<String, Object>>() {

					@Override
					public Map<String, Object> mapRow(Cursor cursor, int index) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("date", cursor.getString(cursor.getColumnIndex("date")));
						map.put("address", cursor.getString(cursor.getColumnIndex("address")));
						map.put("details", cursor.getString(cursor.getColumnIndex("details")));
						
						map.put("signfrom", dealWithSignfrom(cursor.getString(cursor.getColumnIndex("signfrom"))));
						// fullname and usercode are null when the record's ctypeid matches no
						// customer, because the join is outer.
						map.put("fullname", cursor.getString(cursor.getColumnIndex("fullname")));
						map.put("usercode", cursor.getString(cursor.getColumnIndex("usercode")));
						
						// Set on every row; all rows share one loginid, so the header ends up
						// showing that employee's name, and it stays unchanged when no row
						// matches.
						tv_emplloyee.setText(cursor.getString(cursor.getColumnIndex("loginname")));
						return map;
					}
				}, "select s.date,s.address,s.details,s.loginname,s.date,s.signfrom,b.fullname,b.usercode from t_store_signin as s left outer join t_base_btype as b on  s.ctypeid=b.typeid  where s.date>=? and s.date<= ? and s.loginid=? order by s.date desc", new String[]{startDate, endDate, employeeid});
	}

}
