/*
 * Shows a customer's account statement for one month, loaded page by page from a server and listed
 * under date headings. Month moves go through changeDateStr, which relabels the three month
 * buttons, works out the month's first and last day into begindate and enddate, and reloads from
 * offset zero. onLoadMore instead appends the next page, using the number of rows already held as
 * the offset. Each response sets the four summary totals, appends rows to alllist and adds any new
 * date to grouplist; initListData then rebuilds every group's children from alllist. The adapter
 * reads grouplist directly, so both lists must be updated before notifyDataSetChanged.
 */
package com.nordenia.wlbcarsale.report.ctype;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.xlistview.IXListViewLoadMore;
import com.nordenia.wlbmiddleware.xlistview.XExpandableListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 往来款对账单
 * **/
public class ReceiveCheckActivity extends ActivitySupportParent implements View.OnClickListener, IXListViewLoadMore{

	
	//上下翻页按钮
	Button btn_monthcurrent,btn_monthpre,btn_monthnext;
	
	/**
	 * Expandable list with a pull-to-load-more footer; the load-more callback is this activity's
	 * onLoadMore.
	 */
	XExpandableListView expandablelistview_receivecheck;
	ReceiveCheckExpandaleAdapter adapter;
	
	//全部数据 
	ArrayList<ReceiveCheckModel> alllist = new ArrayList<ReceiveCheckModel>();
	
	/**
	 * One group per distinct date string seen in alllist, in first-seen order; each group's
	 * childlist is rebuilt from alllist by initListData.
	 */
	ArrayList<GroupModel> grouplist = new ArrayList<ReceiveCheckActivity.GroupModel>();
	
	//当前日期
	private String centerDateStr = "";
	//客户编号
	private String btypeid = "";
	//开始时间
	private String begindate;
	//结束时间
	private String enddate;
	
	//当前页码
	private String pageindex = "0";
	/**
	 * Total row count the server reports for the current query; compared with alllist's size to
	 * decide whether more pages remain.
	 */
	private int recordcount = 0;
	
	/**
	 * Number of years either side of currentCenterYear that the month stepping helpers compare
	 * against.
	 */
	private static final int maxgap = 50;
	/**
	 * Set in onCreate to the system year; it is static, so every instance of this activity shares
	 * it.
	 */
	private static int currentCenterYear;
	
	//客户
	TextView tv_customer;
	
	//期初余额
	TextView tv_beginbalance;
	//应收
	TextView tv_addtotal;
	//实收 
	TextView tv_reducetotal;
	//期末余额
	TextView tv_endbalance;
	
	/**
	 * Reads the btypeid and customer intent extras; only the previous and next month buttons get
	 * click listeners, the middle one only shows the month.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receivecheck);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getResources().getString(R.string.title_receivecheck));
		
		// Sent unchanged in the request JSON; getStringExtra gives null if the extra is missing.
		btypeid = getIntent().getStringExtra("btypeid");
		
		tv_customer = (TextView) findViewById(R.id.tv_customer);
		tv_customer.setText(getIntent().getStringExtra("customer"));
		
		btn_monthcurrent = (Button) findViewById(R.id.btn_monthcurrent);
		btn_monthpre = (Button) findViewById(R.id.btn_monthpre);
		btn_monthnext = (Button) findViewById(R.id.btn_monthnext);
		btn_monthpre.setOnClickListener(this);
		btn_monthnext.setOnClickListener(this);
		
		tv_beginbalance = (TextView) findViewById(R.id.tv_beginbalance);
		tv_addtotal = (TextView) findViewById(R.id.tv_addtotal);
		tv_reducetotal = (TextView) findViewById(R.id.tv_reducetotal);
		tv_endbalance = (TextView) findViewById(R.id.tv_endbalance);
		
		// Must be set before the first changeDateStr, because the left and right helpers compare
		// against it.
		currentCenterYear = currentYear();
		// For example, March 2014 gives 2014.03.
		centerDateStr = dateStrFromYearAndMonth(currentCenterYear, currentMonth());
		
		expandablelistview_receivecheck = (XExpandableListView) findViewById(R.id.expandablelistview_receivecheck);
		// The adapter must exist before changeDateStr, since loading calls
		// adapter.notifyDataSetChanged.
		adapter = new ReceiveCheckExpandaleAdapter(ReceiveCheckActivity.this);
		expandablelistview_receivecheck.setAdapter(adapter);
		expandablelistview_receivecheck.setPullLoadEnable(ReceiveCheckActivity.this);
		
		// Starts the first load for the current month.
		changeDateStr(centerDateStr);
	}

	/***
	 * 改变中间的时间
	 * ***/
	private void changeDateStr(String dateStr){
		btn_monthcurrent.setText(dateStr);
		
		// The neighbouring months are kept only as button text; onClick reads them back to move.
		btn_monthpre.setText(leftDateFormDateStr(dateStr));
		btn_monthnext.setText(rightDateFormDateStr(dateStr));
		
		
		// Must run before the load, which sends begindate and enddate in its JSON.
		beginAndenddateFromDateStr(dateStr);
		
		// false resets the offset to zero and clears the previous month's rows.
		loadDataFromServer(false);
	}
	
	/**
	 * 获取当月月份</br>
	 * 根据系统时间获取
	 * **/
	private int currentMonth(){
		//获取当前系统时间 以毫秒为单位
		Calendar.getInstance().setTimeInMillis(System.currentTimeMillis());
		//月份从0开始，需 + 1
		return  (Calendar.getInstance().get(Calendar.MONTH) + 1) ;
	}
	
	/**
	 * 获取当前年份</br>
	 * 根据系统时间获取
	 * **/
	private int currentYear(){
		Calendar.getInstance().setTimeInMillis(System.currentTimeMillis());
		// A new Calendar starts at the current time in the default time zone, so this is the
		// current year.
		return  Calendar.getInstance().get(Calendar.YEAR);
	}
	
	/**
	 * 根据年份和月份获取日期字符串</br>
	 * 格式 yyyy.MM e.g：2014.05 2014.11
	 * **/
	private String dateStrFromYearAndMonth(int year,int month){
		// Zero-pads single-digit months: (2014, 5) gives 2014.05 and (2014, 11) gives 2014.11.
		return month < 10 ? new StringBuilder().append(year).append(".0").append(month).toString() 
				: new StringBuilder().append(year).append(".").append(month).toString() ;
	}
	
	/**
	 * 返回左边点击之后的日期</br>
	 * 最前日期为 currentCenterYear - 50 年的12月份</br>
	 * e.g：传入2014.12，返回 2014.11</br>传入 2014.01,返回2013.12
	 * **/
	private String leftDateFormDateStr(String dateStr){
		String resultstr = "" ;
		
		// The pattern matches the yyyy.MM strings built above; if parsing fails the empty result
		// is returned.
		SimpleDateFormat format=new SimpleDateFormat("yyyy.MM");
		Date date;
		try {
			date = format.parse(dateStr);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			
			//月份从0开始
			int month = cal.get(Calendar.MONTH) + 1;
			int year = cal.get(Calendar.YEAR);
			
			//当前年份减去50年
			if(month == 1 && year >= (currentCenterYear - maxgap)){
				year = year - 1;
				resultstr = new StringBuilder().append(year).append(".12").toString() ;
			}else {
				// Any other month steps back inside the year: 2014.12 gives 2014.11.
				month = month - 1;
				resultstr = month < 10 ? new StringBuilder().append(year).append(".0").append(month).toString() 
						: new StringBuilder().append(year).append(".").append(month).toString() ;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		return resultstr;
	}
	
	/**
	 * 返回右边点击之后的日期</br>
	 * 最后日期为 currentCenterYear + 50 年的1月份</br>
	 * e.g：传入2014.01，返回 2014.02</br>传入 2014.12,返回2015.01
	 * **/
	private String rightDateFormDateStr(String dateStr){
		String resultstr = "";
		SimpleDateFormat format=new SimpleDateFormat("yyyy.MM");
		Date date;
		try {
			date = format.parse(dateStr);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			
			//月份从0开始
			int month = cal.get(Calendar.MONTH) + 1;
			int year = cal.get(Calendar.YEAR);
			
			//当前年份加上50年
			if(month == 12 && year <= (currentCenterYear + maxgap)){
				year = year + 1;
				resultstr = new StringBuilder().append(year).append(".01").toString() ;
			}else {
				// Any other month steps forward inside the year: 2014.01 gives 2014.02.
				month = month + 1;
				resultstr = month < 10 ? new StringBuilder().append(year).append(".0").append(month).toString() 
						: new StringBuilder().append(year).append(".").append(month).toString() ;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return resultstr;
	}
	
	
	/**
	 * 根据传入的日期返回该月的开始日期和结束日期</br>
	 * e.g:2014 01 ==> 2014-01-01 2014-01-31
	 * **/
	private void beginAndenddateFromDateStr(String dateStr){
		// Parsing yyyy.MM puts the calendar on day 1 of that month; if parsing fails, the calendar
		// stays at the current time, giving the current month.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatbefore = new SimpleDateFormat("yyyy.MM");
		try {
			calendar.setTime(formatbefore.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		int year = calendar.get(Calendar.YEAR);
		
		int month = calendar.get(Calendar.MONTH) + 1;
		
		// Month length comes from Calendar, so February follows leap years: 2016.02 gives 29 and
		// 2014.02 gives 28.
		int day_max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day_min = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
		
		String monthstr = new StringBuilder().append(month).toString();
		if(month < 10)
			monthstr  = "0" + month;
		String day_maxstr = new StringBuilder().append(day_max).toString();
		if(day_max < 10)
			day_maxstr = "0" + day_max;
		String day_minstr = new StringBuilder().append(day_min).toString();
		if(day_min < 10)
			day_minstr = "0" + day_min;
		
		// Both dates use yyyy-MM-dd with a zero-padded month and day, for example 2014.01 gives
		// 2014-01-01 and 2014-01-31.
		begindate = new StringBuilder().append(year).append("-").append(monthstr).append("-").append(day_minstr).toString();
		enddate = new StringBuilder().append(year).append("-").append(monthstr).append("-").append(day_maxstr).toString();
	}
	
	
	/**
	 * 加载数据</br>
	 * 加载一页数据并解析
	 * **/
	private void loadDataFromServer(final boolean loadmore){
		// A fresh query empties both lists and refreshes the adapter before the request, so the
		// old month's rows vanish at once.
		if(!loadmore){
			pageindex = "0";
			grouplist.clear();
			alllist.clear();
			adapter.notifyDataSetChanged();
		}
		// Sends FuncType getaraccountcheck with a loading message; the paging and filter fields
		// are added by the process listener below.
		HttpUtils.httpGetObject(ReceiveCheckActivity.this,
				new String[] {"FuncType" },
				new String[] {"getaraccountcheck"},
				R.string.loading, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

					@Override
					public void doHttpSucess(JSONObject result) {
						// A null or empty result changes nothing, not even the load-more footer.
						if(result!=null && result.length()>0)
						{

							try {
								// The server sends the total as a string, so it is parsed here.
								recordcount = Integer.parseInt(result.getString("recordcount"));
								
								// The summary totals are overwritten on every page, load-more
								// pages included.
								tv_beginbalance.setText(result.getString("beginbalance"));
								tv_endbalance.setText(result.getString("endbalance"));
								tv_addtotal.setText(result.getString("addtotal"));
								tv_reducetotal.setText(result.getString("reducetotal"));
								
								JSONArray array = result.getJSONArray("list");
								if(array.length() > 0){
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										
										ReceiveCheckModel model = new ReceiveCheckModel();	
										model.setVchcode(obj.getInt("vchcode"));
										model.setVchtype(obj.getInt("vchtype"));
										model.setVchname(obj.getString("vchname"));
										model.setDate(obj.getString("date"));
										model.setNumber(obj.getString("number"));
										model.setAtotal(obj.getString("atotal"));
										model.setDtotal(obj.getString("dtotal"));
										
										alllist.add(model);
										
										// Every row proposes a group named by its date;
										// canAddToGroup drops the proposal when that date is
										// already listed.
										GroupModel gruopmodel = new GroupModel();
										gruopmodel.name = obj.getString("date");
										//默认展开
										gruopmodel.isOpen = true;
										if(canAddToGroup(gruopmodel))
											grouplist.add(gruopmodel);
									}
									// Children of every group are rebuilt from all rows, so rows
									// from a later page with an already shown date join that
									// group.
									initListData();
									adapter.notifyDataSetChanged();
									//展开所有
									for (int i = 0; i < grouplist.size(); i++) {
										expandablelistview_receivecheck.expandGroup(i);
									}
									
									// More pages remain while fewer rows are held than
									// recordcount: with recordcount 45, 20 and then 40 rows keep
									// load-more on, and 45 turns it off.
									if(alllist.size() < recordcount){
										expandablelistview_receivecheck.hidePullLoad(array.length());
										expandablelistview_receivecheck.loadComplete(array.length(), 20);
									}else {
										expandablelistview_receivecheck.hidePullLoad(0);
										expandablelistview_receivecheck.stopLoadMore();
									}
									
								}else {
									// An empty page hides and stops load-more.
									expandablelistview_receivecheck.hidePullLoad(0);
									expandablelistview_receivecheck.stopLoadMore();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}	
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						// The json field carries begindate, enddate and btypeid; pagesize 20 must
						// match the 20 passed to loadComplete above.
						nameValuePairs.add(new BasicNameValuePair("json", uploadJsonString()));
						nameValuePairs.add(new BasicNameValuePair("pagesize", "20"));
						// pageindex is a row offset, not a page number: 0 for a new query, then
						// alllist's size on each load-more.
						nameValuePairs.add(new BasicNameValuePair("pageindex", pageindex));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {
						
						// On failure the load-more footer is reset and a connection error toast is
						// shown; rows already loaded stay.
						expandablelistview_receivecheck.stopLoadMore();
						expandablelistview_receivecheck.hidePullLoad();
						
						ToastUtil.showMessage(mContext, R.string.connect_error);
					}
				}, false);
	}
	
	/**
	 * 初始化数据</br>
	 * 给子节点添加数据
	 * **/
	private void initListData(){
		// Gives each group a new childlist holding, in alllist order, the rows whose date string
		// equals the group name exactly.
		for (int i = 0; i < grouplist.size(); i++) {
			GroupModel gmodel = grouplist.get(i);
			gmodel.childlist = new ArrayList<ReceiveCheckModel>();
			for (int j = 0; j < alllist.size(); j++) {
				ReceiveCheckModel model = alllist.get(j);
				if(gmodel.name.equals(model.getDate()))
					gmodel.childlist.add(model);
			}
		}
	}

	
	/**
	 * 获取指定父节点的子list</br>
	 * 数据为 alllist
	 * **/
	private ArrayList<ReceiveCheckModel> childList(GroupModel gmodel){
		// Same matching as initListData for a single group; used when a group is expanded.
		ArrayList<ReceiveCheckModel> childlist = new ArrayList<ReceiveCheckModel>();
		for (int i = 0; i < alllist.size(); i++) {
			ReceiveCheckModel model = alllist.get(i);
			if(gmodel.name.equals(model.getDate()))
				childlist.add(model);
		}
		return childlist;
	}
	
	
	//判断一个组模型是否可以添加到grouplist中
	//规则：grouplist 中只要已经存在其名称，便不添加
	private boolean canAddToGroup(GroupModel model){
		// Dates are compared with equals, so two spellings of one day make two groups.
		boolean canadd = true;
		for (int i = 0; i < grouplist.size(); i++) {
			GroupModel groupmodel = grouplist.get(i);
			if(groupmodel.name.equals(model.name)){
				canadd = false;
				break;
			}
		}
		return canadd;
	}
	
	/**
	 * A date heading in the list; name is the date string from the server.
	 */
	class GroupModel
	{
		public String name;
		public boolean isOpen; //true-展开 false-收起
		/**
		 * Null until initListData or onGroupExpanded fills it; the adapter reads it for child
		 * counts and rows.
		 */
		public ArrayList<ReceiveCheckModel> childlist;
	}
	

	/**
	 * 提交数据的json
	 * **/
	private String uploadJsonString(){
		// A null btypeid leaves that key out, since JSONObject.put with a null value removes the
		// key.
		JSONObject json = new JSONObject();
		try {
			json.put("begindate", begindate);
			json.put("enddate", enddate);
			json.put("btypeid", btypeid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	
	@Override
	public void onLoadMore() {
		//以已加载的条数作为下一页的起始位置
		pageindex = new StringBuilder().append(alllist.size()).toString();
		loadDataFromServer(true);
	}
	
	
	/**
	 * Holds no data of its own; every count and row comes from the activity's grouplist.
	 */
	class ReceiveCheckExpandaleAdapter extends BaseExpandableListAdapter
	{
		Context mContext;
		
		public ReceiveCheckExpandaleAdapter() {
			
		}
		
		public ReceiveCheckExpandaleAdapter(Context context)
		{
			this.mContext = context;
		}
		
		@Override
		public ReceiveCheckModel getChild(int groupPosition, int childPosition) {
			return grouplist.get(groupPosition).childlist.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, and hasStableIds says they are not stable.
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ReceiveCheckChildViewHolder holder;
			if (convertView == null) {
				holder = new ReceiveCheckChildViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_receivecheck_child, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_number= (TextView) convertView.findViewById(R.id.tv_number);
				holder.tv_atotal = (TextView) convertView.findViewById(R.id.tv_atotal);
				holder.tv_dtotal=(TextView) convertView.findViewById(R.id.tv_dtotal);
				convertView.setTag(holder);
			} else {
				holder = (ReceiveCheckChildViewHolder) convertView.getTag();
			}

			ReceiveCheckModel model = getChild(groupPosition, childPosition);
			holder.tv_name.setText(model.getVchname());
			holder.tv_number.setText(model.getNumber());
			holder.tv_atotal.setText(model.getAtotal());
			holder.tv_dtotal.setText(model.getDtotal());
			
			// A new listener is set on each bind; at click time it looks the row up again by
			// position and opens ArtotalAccountBill with vchcode, vchname and vchtype as string
			// extras.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReceiveCheckModel model = getChild(groupPosition, childPosition);
					
					Intent i = new Intent(ReceiveCheckActivity.this,ArtotalAccountBill.class);
					i.putExtra("vchcode", new StringBuilder().append(model.getVchcode()).toString());
					i.putExtra("vchname", model.getVchname());
					i.putExtra("vchtype", new StringBuilder().append(model.getVchtype()).toString());
					startActivity(i);
				}
			});
	 
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return grouplist.get(groupPosition).childlist.size();
		}

		@Override
		public GroupModel getGroup(int groupPosition) {
			return grouplist.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return grouplist.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ReceiveCheckGroupViewHolder holder;
			if (convertView == null) {
				holder = new ReceiveCheckGroupViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_group_addquickmenu, null);
				holder.tv_quickmenuname = (TextView) convertView.findViewById(R.id.tv_quickmenuname);
				holder.img_quickmenuarrow = (ImageView) convertView.findViewById(R.id.img_quickmenuarrow);
				
				convertView.setTag(holder);
			} else {
				holder = (ReceiveCheckGroupViewHolder) convertView.getTag();
			}

			// Set on every bind, so recycled headers keep the same light background.
			convertView.setBackgroundColor(Color.rgb(235, 237, 251));
			
			GroupModel model = grouplist.get(groupPosition);
			// The arrow follows isOpen, which the expand and collapse callbacks below keep in step
			// with the list.
			if(model.isOpen)
				holder.img_quickmenuarrow.setBackgroundResource(R.drawable.submenu_arrow_down);
			else {
				holder.img_quickmenuarrow.setBackgroundResource(R.drawable.submenu_arrow_right);
			}
			holder.tv_quickmenuname.setText(model.name);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		//收起
		@Override
		public void onGroupCollapsed(int groupPosition) {
			super.onGroupCollapsed(groupPosition);
			
			// Marks the group closed; the remove and re-add put the same object back at the same
			// position.
			GroupModel model = getGroup(groupPosition);
			model.isOpen = false;
			
			grouplist.remove(groupPosition);
			grouplist.add(groupPosition, model);
		}
		
		//展开
		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
			
			GroupModel model = getGroup(groupPosition);
			model.isOpen = true;
			// Children are recomputed from alllist on every expand, so rows added since the last
			// expand appear.
			model.childlist = childList(model);
			grouplist.remove(groupPosition);
			grouplist.add(groupPosition, model);
		}
		
		private class ReceiveCheckGroupViewHolder {
			private TextView tv_quickmenuname;
			private ImageView img_quickmenuarrow;
		}

		private class ReceiveCheckChildViewHolder {
			private TextView tv_name;
			private TextView tv_number;
			private TextView tv_atotal;
			private TextView tv_dtotal;
		}
	}

	
	@Override
	public void onClick(View v) {
		// Moves one month by passing the neighbouring month already shown on the pressed button.
		int id = v.getId();
		if(id == R.id.btn_monthpre){
			String dateStr = btn_monthpre.getText().toString();
			changeDateStr(dateStr);
		}else if (id == R.id.btn_monthnext) {
			String dateStr = btn_monthnext.getText().toString();
			changeDateStr(dateStr);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the statistics service's page span that onResume starts under the same name.
		StatService.onPageEnd(this, "ReceiveCheckActivity");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "ReceiveCheckActivity");
	}

}
