/*
 * Collects the criteria for a sign-in report: a date range, an employee name, a sign-in source,
 * and summary or detail mode. It posts them to the server as a GetSignList request, replaces the
 * local t_store_signin table with the returned rows, and then opens the summary or detail report
 * screen. Dates go through SetSelectDate into static fields and the two text views. The typed
 * employee name is resolved to a login id against t_sys_loginuser, which is loaded once into
 * mLoginUserInfoList. On success saveData has to run before toReportActivity, because the screens
 * it opens read only the local table.
 */
package com.nordenia.wlbcarsale.report;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.wlbcarsale.CarSaleParent;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigininReportCound extends CarSaleParent implements View.OnClickListener {


	private TextView textview_startdate;
	private TextView textview_enddate;
	private Spinner spinner_signfrom;
	
	private EditText et_salesman;
	private String employeeid = ""; // 员工ID
	private ImageButton btn_salesmanselcet;
	private LinearLayout login_ll_user;
	
	private List<UserInfo> mLoginUserInfoList = new ArrayList<UserInfo>();
	/**
	 * Static, so the chosen range survives across new instances of this screen while the process
	 * lives; SetSelectDate overwrites both ends and isDateRight compares them.
	 */
	private static String startDate = Constants.STARTDATE;	// 起始时间

	private static String endDate  =Constants.ENDDATE ; // 截止时间

	/**
	 * Source code sent as "signfrom"; it stays "0" until OnSpinnerItemSelect sets it, and there
	 * position 0 becomes an empty string meaning all sources.
	 */
	private String spinnerSelect="0"; // 记录用户签到来源选项
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_signinreportcound);
		
		getActionBar().setTitle(R.string.menu_detail_signinreport);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		textview_startdate = (TextView) findViewById(R.id.textview_startdate);
		textview_enddate = (TextView) findViewById(R.id.textview_enddate);
		
		SelectDataInit();
		textview_startdate.setOnClickListener(this);
		textview_enddate.setOnClickListener(this);
		
		et_salesman = (EditText) findViewById(R.id.et_salesman);
		btn_salesmanselcet = (ImageButton) findViewById(R.id.btn_salesmanselcet);
		login_ll_user = (LinearLayout) findViewById(R.id.login_ll_user);
		login_ll_user.setOnClickListener(this);
		btn_salesmanselcet.setOnClickListener(this);
	     //签到来源
		spinner_signfrom = (Spinner) findViewById(R.id.spinner_signfrom);
		// The option order must match the positions handled in OnSpinnerItemSelect: index 0 is
		// all, then bill, manual and automatic.
		String[] from = {"全部","单据生成","手动签到","自动签到"};
		ArrayAdapter<String> signFromAdapter = new ArrayAdapter<String>(mContext,R.layout.wlb_item_spinner, from);
	    spinner_signfrom.setAdapter(signFromAdapter);
	    spinner_signfrom.setOnItemSelectedListener(new OnSpinnerItemSelect());
	    
	    et_salesman.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Loads the employee list as soon as the field gains focus, so a typed name can
				// later be resolved to a login id.
				if (hasFocus) {
					setLoginUserInfoList();
				}
			}
		});
	}

	// 填充菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(mContext);
		menuInflater.inflate(R.menu.menu_signreport, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	// 菜单事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.actionbutton_signreport_search: // 查询，跳转至签到报表统计界面
			// Stops both modes when start is later than end; isDateRight has already shown the
			// message.
			if (!isDateRight()) { // 判断时间段是否有效
				return false;
			}
			// A checked radiobtn_signin selects the per-employee summary; otherwise the
			// single-employee detail, which needs a name.
			RadioButton radio_allpeople = (RadioButton)findViewById(R.id.radiobtn_signin);
			if(radio_allpeople.isChecked()){
				searchSignReport();
			}else{
				searchSignReportDetail();
			}
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void SetSelectDate()
	{
		// Builds the picked moment from the inherited picker fields; dateTag says which end of the
		// range it replaces.
		String tmpDate=String.valueOf(mYear)+"-"+DisPlayUtil.toDdbit(mMonthOfYear)+"-"+DisPlayUtil.toDdbit(mDayOfMonth)
		+" "+DisPlayUtil.toDdbit(mHour)+":"+DisPlayUtil.toDdbit(mMinute);
		switch (dateTag) {
		case 1:
			startDate=tmpDate;
			break;
		case 2:
			endDate=tmpDate;
			break;
		// Any other tag selects the whole month, from day 01 at 00:00 to day mLastDay at 23:59;
		// for example, with mLastDay 30 the end is day 30 at 23:59.
		default:
			startDate=String.valueOf(mYear)+"-"+DisPlayUtil.toDdbit(mMonthOfYear)+"-01 00:00";
			endDate=String.valueOf(mYear)+"-"+DisPlayUtil.toDdbit(mMonthOfYear)+"-"+mLastDay+" 23:59";
			break;
		}

		textview_startdate.setText(startDate);
		textview_enddate.setText(endDate);
	}
	/**
	 * 按名字查找员工ID，fromDetail 为真时不要求名字非空
	 * @param Name 当前员工名字
	 * @return  员工ID
	 */
	private String findEmployeeIdByName(String Name){
		String ID="";
		// In summary mode an empty name returns "", meaning all employees; in detail mode the
		// lookup runs even for an empty name. If several users share a name, the last one in the
		// list wins.
		if(fromDetail || !Name.equals("")){
			for(int i = 0;i < mLoginUserInfoList.size();i++){
				if(Name.equals(mLoginUserInfoList.get(i).loginname))
					ID = mLoginUserInfoList.get(i).loginid;
			}
			return ID;
		}else
			return "";
	}
	   // 选择员工
	private void GetUser()
	{
		// Dialog items are the names in list order, so the chosen index maps straight back to
		// mLoginUserInfoList; item 0 is shown preselected.
		String[] list=new String[mLoginUserInfoList.size()];
		for(int i=0;i<mLoginUserInfoList.size();i++){
			list[i]=mLoginUserInfoList.get(i).loginname;
		}
		new AlertDialog.Builder(this).setTitle(R.string.SigininReportCound_sub_title)
		 .setIcon(android.R.drawable.ic_dialog_info)
		 .setSingleChoiceItems(list,0 , new DialogInterface.OnClickListener() {
		 
			 @Override 
			 public void onClick(DialogInterface dialog,int which) { 
				 et_salesman.setText(mLoginUserInfoList.get(which).loginname);
				 dialog.dismiss();
		 } 
		 }).setNegativeButton(getRString(R.string.label_cancel), null).show();
	}	
	//  获取员工列表
	private void setLoginUserInfoList(){
		// Queries only while the list is empty, so the table is normally read once per screen; if
		// it returns no users, it is queried again on every call.
		if(mLoginUserInfoList.size() <= 0){
			mLoginUserInfoList = db.queryForList(new SQLiteTemplate.RowMapper<UserInfo>() {

				@Override
				public UserInfo mapRow(Cursor cursor, int index) {
					final UserInfo mLoginUserInfo = new UserInfo();
					mLoginUserInfo.loginid = cursor.getString(cursor.getColumnIndex("loginid"));
					mLoginUserInfo.loginname = cursor.getString(cursor.getColumnIndex("loginname"));
					mLoginUserInfo.password = cursor.getString(cursor.getColumnIndex("password"));
					return mLoginUserInfo;
				}

			}, "select loginid, loginname, password from t_sys_loginuser", null);
		}

	}
	private boolean isDateRight(){
		// Equal start and end pass, so a zero-length range is accepted.
		if (DisPlayUtil.formatDateToMillisLong(startDate) > DisPlayUtil.formatDateToMillisLong(endDate)) {
			ToastUtil.showMessage(mContext, R.string.startdatebiggerthanenddate);
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 查询按钮，签到报表统计
	 */
	private void searchSignReport() {
		if(et_salesman.getText().toString().trim().equals("")) // 人员报表时可以不指定查询某一个人
			employeeid ="";
		getDataFromServer(false);					// 从服务器获取数据：统计模式
	}
	/**
	 * 查询按钮，签到资料明细
	 */
	private void searchSignReportDetail(){
		// Detail mode needs an employee, so an empty name stops here with a prompt and no request
		// is sent.
		if(et_salesman.getText().toString().trim().equals(""))
			showToast(R.string.select_emplloyee);
		else
			getDataFromServer(true);				// 从服务器获取数据：明细模式

	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_startdate: // 起始时间
			// Tags 1 and 2 tell SetSelectDate which end of the range the picked value replaces.
			SelectDateOnClick(1, true, startDate);
			break;
		case R.id.textview_enddate: // 结束时间
			SelectDateOnClick(2, true, endDate);
			break;
		case R.id.btn_salesmanselcet: //员工选择
			// Loading first means the dialog has names even if the name field never got focus.
			setLoginUserInfoList();
			GetUser();
			break;
		case R.id.login_ll_user:
			setLoginUserInfoList();
			GetUser();
			break;
		}
	}
	
	/**
	 * Mode of the last successful request, set in doHttpSucess before toReportActivity;
	 * findEmployeeIdByName and hasSuchEmployee read it to decide whether an empty name is allowed.
	 */
	boolean fromDetail;
	/**
	 * 判断employeeid所指示的员工是否存在
	 * @return
	 */
	private boolean hasSuchEmployee(){
		boolean hasSuch = true;
		// Sets employeeid as a side effect; toReportActivity passes this value on to the report
		// screen.
		employeeid = findEmployeeIdByName(et_salesman.getText().toString().trim());
		// 判断有没有该名称员工
		if((fromDetail || !et_salesman.getText().toString().trim().equals("")) && "".equals(employeeid)) {
			ToastUtil.showMessage(mContext, getRString(R.string.nosuchemployee));
			hasSuch = false;
		}
		return hasSuch;
	}
	/**
	 * 跳转至报表界面
	 */
	private void toReportActivity(Class<?> cls) {
		// Opens nothing when the name can't be matched, although saveData has already refilled the
		// table by then.
		if (hasSuchEmployee()) {
			Intent intent = new Intent();
			// The range comes from the text views, which SetSelectDate keeps equal to startDate
			// and endDate.
			intent.putExtra("startDate", textview_startdate.getText().toString().trim());
			intent.putExtra("endDate", textview_enddate.getText().toString().trim());
			intent.putExtra("employeeid", employeeid);
			intent.setClass(mContext, cls);
			mContext.startActivity(intent);
		}
	}
	
	private void getDataFromServer(final boolean detailsReportClicked) {
		
		HttpUtils.httpGetArray(mContext,
				new String[]{"FuncType"},new String[]{"GetSignList"},R.string.uploading, 
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {

					@Override
					public void doHttpSucess(JSONArray result) {
						// Refill the local table first; the report screen opened next reads only
						// t_store_signin.
						saveData(result);
						fromDetail = detailsReportClicked;
						if (detailsReportClicked) {
							toReportActivity(SigninDetailsReportActivity.class);
						} else {
							toReportActivity(SigninReportActivity.class);
						}
					}
				}, 
				new HttpAsyncTaskBase.OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(
							List<NameValuePair> nameValueParis) {
						// All criteria travel as one JSON string in the "json" form field, built
						// by postParams.
						nameValueParis.add(new BasicNameValuePair("json",
								postParams()));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {
						ToastUtil.showMessage(mContext, R.string.nodatafound);
					}
				}, false);
	}
	private void saveData(JSONArray result) {
		if (result.length() == 0) {
			Toast.makeText(mContext, R.string.nodatafound, Toast.LENGTH_SHORT).show();
		}
		{
			// An empty answer also clears the previous result, so the report opens empty.
			// This delete runs outside the transaction. If any row fails, the inserts roll back
			// and the table is left empty rather than holding the previous result.
			db.execSQL("delete from t_store_signin");
			db.getDatabase().beginTransaction();
			try {
				for (int i = 0; i < result.length(); i++) {
					JSONObject jObj = result.getJSONObject(i);
					ContentValues cv = new ContentValues();
					// Server field names differ from column names: userrec, efullname and comment
					// are stored as loginid, loginname and details.
					cv.put("loginid",jObj.getString("userrec"));
					cv.put("loginname",jObj.getString("efullname"));
					cv.put("details",jObj.getString("comment"));
					cv.put("address",jObj.getString("address"));
					// signdate is converted by millisToFormatDate before storing; the report
					// screens compare this stored text with the range strings, so both must share
					// one format.
					cv.put("date",DisPlayUtil.millisToFormatDate(jObj.getString("signdate")));
					cv.put("mobileno",jObj.getString("mobileno"));
					cv.put("baidux",jObj.getString("x"));
					cv.put("baiduy",jObj.getString("y"));
					
					// These keys are optional and fall back to "" or 0, so rows without a bill or
					// a source still insert.
					cv.put("ctypeid",jObj.has("ctypeid")?jObj.getString("ctypeid"):"");
					cv.put("vchcode",jObj.has("vchcode")?jObj.getInt("vchcode"):0);
					cv.put("vchtype",jObj.has("vchtype")?jObj.getInt("vchtype"):0);
					cv.put("signfrom",jObj.has("signfrom")? jObj.getString("signfrom"):"");
					db.insert("t_store_signin", cv);
				}
				db.getDatabase().setTransactionSuccessful();
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.getDatabase().endTransaction();
			}
		}
	}
	private String postParams()
	{
		JSONObject para = new JSONObject();
		try {
			para.put("begindate",textview_startdate.getText().toString().trim());
			para.put("enddate",textview_enddate.getText().toString().trim());
			// userrec is "" when the name is empty in summary mode or matches no user.
			para.put("userrec",findEmployeeIdByName(et_salesman.getText().toString().trim()));
			para.put("signfrom",spinnerSelect);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return para.toString();
		
	}
	class OnSpinnerItemSelect implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Positions follow the from array in onCreate; the detail screen's dealWithSignfrom
			// turns these codes back into labels.
			switch (position) {
			case 0:
				spinnerSelect = "";//全部
				break;
			case 1:
				spinnerSelect = Constants.SIGN_BILL;//单据生成
				break;
			case 2:
				spinnerSelect = Constants.SIGN_MANUAL;//手动签到
				break;
			case 3:
				spinnerSelect = Constants.SIGN_AUTO;//自动签到
				break;

			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}


	/**
	 * One row of t_sys_loginuser as loaded by setLoginUserInfoList.
	 */
	private class  UserInfo
	{
		private String loginid;
		private String loginname;
		private String password;
		private UserInfo(){
		}
		private UserInfo(String loginid, String loginname, String password) {
			this.loginid = loginid;
			this.loginname = loginname;
			this.password = password;
		}
	}
}
