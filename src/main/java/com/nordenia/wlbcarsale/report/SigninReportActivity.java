/*
 * Lists, for each employee, how many sign-ins the local t_store_signin table holds within the date
 * range from the launching intent. An empty employee id lists every employee; a non-empty one
 * limits the result to that login id. Tapping a row opens SigninDetailsReportActivity for that
 * employee with the same range. The path menu item passes the range to OverlayFunc.
 */
package com.nordenia.wlbcarsale.report;

import android.content.Intent;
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
import android.widget.RadioButton;

import com.nordenia.wlbcarsale.CarSaleParent;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.storemanagement.OverlayFunc;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SigninReportActivity extends CarSaleParent{

	private ListView mListView;
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private TableAdapter mAdapter;
	private String startDate;
	private String endDate;
	/**
	 * Empty means all employees; getIntentData replaces it with the intent value.
	 */
	private String employeeid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_signinreport);
		
		getActionBar().setTitle(R.string.select_signin);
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
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.actionbutton_signinpath:
			// Looked up in this screen's layout; when checked, paths are shown with ShowOverlay,
			// otherwise with ShowOverlayLastPoints.
			RadioButton radio_allpeople = (RadioButton)findViewById(R.id.radiobtn_allpeople);
			if(radio_allpeople.isChecked())
				OverlayFunc.ShowOverlay(mContext, startDate, endDate);
			else
				OverlayFunc.ShowOverlayLastPoints(mContext, startDate, endDate);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 横竖屏切换处理
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	private void getIntentData()
	{
		startDate = getIntent().getStringExtra("startDate");
		endDate=getIntent().getStringExtra("endDate");
		employeeid=getIntent().getStringExtra("employeeid");
	}
	private void initView()
	{
		mListView=(ListView) findViewById(R.id.listView);
		mAdapter = new TableAdapter(this, mListView, true);
		addTableField();
		mAdapter.initAdapter((LinearLayout)findViewById(R.id.title_layout));
		getListData();
		mAdapter.setTableData(mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("startDate",startDate);
				intent.putExtra("endDate", endDate);
				// emplloyeeid holds the loginid read in getListData, kept apart from the displayed
				// name under emplloyee.
				intent.putExtra("employeeid", mList.get(position).get("emplloyeeid").toString());
				intent.setClass(mContext, SigninDetailsReportActivity.class);
				mContext.startActivity(intent);
			}
		});
	}
	private void addTableField()
	{
		mAdapter.addField("emplloyee", getRString(R.string.emplloyeewithnospace), 300);
		mAdapter.addField("date", getRString(R.string.signdate), 800);
		mAdapter.addField("number", getRString(R.string.field_number), 200);
	}
	private void getListData()
	{
		// employeeid is bound twice. When it is "", the first test is true and every employee is
		// counted, one row per loginid and loginname pair; a set id keeps only rows for that id.
		mList=db.queryForList(new SQLiteTemplate.RowMapper<Map<String,Object>>() {
			@Override
			public Map<String, Object> mapRow(Cursor cursor, int index) {
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("emplloyeeid", cursor.getString(cursor.getColumnIndex("loginid")));
				map.put("emplloyee", cursor.getString(cursor.getColumnIndex("loginname")));
				// The date column shows the requested range joined by 至, the same on every row,
				// not an actual sign-in time.
				map.put("date",startDate+"至"+endDate);
				map.put("number", cursor.getString(cursor.getColumnIndex("number")));
				return map;
			}
		}, "select count(*) as number, loginid,loginname from t_store_signin where date>=? and date<= ? " 
		+ "  and (?='' or loginid=?)" + "group by loginid,loginname ", new String[] { startDate, endDate, employeeid, employeeid });
	}
}
