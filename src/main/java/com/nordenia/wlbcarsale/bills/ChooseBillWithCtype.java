/*
 * Lets the user pick open sale-order lines for one customer and turn the chosen quantities into a
 * new sale bill. Each getctypeandorderinfo request returns a type of nodata, onectype or
 * morectype. A onectype reply is parsed into orders (groups) and their lines (children), which are
 * appended to parallel lists shown in an expandable list. A morectype reply opens a customer
 * picker, and the picked customer triggers a new request. Selection lives in groupCheckedList,
 * childCheckedList and deliverlist, all keyed by list position, so they are cleared together with
 * the row lists whenever rows are replaced. A location fix can upload the customer's address,
 * which is saved locally and handed back to the caller on exit.
 */
package com.nordenia.wlbcarsale.bills;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcommon.bills.BillFactory;
import com.nordenia.wlbcommon.util.DeliverQtyInputFilter;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpErroListener;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpProcessListener;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpSucessListener;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;
import com.nordenia.wlbmiddleware.xlistview.IXListViewLoadMore;
import com.nordenia.wlbmiddleware.xlistview.XExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's load-more listener through onLoadMore and as the click handler for the
 * select-all, get-address and create-bill buttons.
 */
public class ChooseBillWithCtype extends ActivitySupportParent implements
		IXListViewLoadMore, OnClickListener {
	/**
	 * Page size for orders: sent as ndxpagesize through HttpOrderParam and passed, with the
	 * received count, to hidePullLoad.
	 */
	private static final int MAXPAGELENGTH_NDXLIST = 20;
	/**
	 * Lines per order page: a group's last parsed line gets the load-more row when its recordcount
	 * exceeds this, e.g. recordcount 14 > 10.
	 */
	private static final int MAXPAGELENGTH_DLYLIST = 10;
	/**
	 * Order numbers longer than this are cut in the group header and end with "...".
	 */
	private static final int MAXLENGTH_ORDERNAME = 20;
	private CheckBox checkAll;// 总的全选按钮
	private EditText edittext_searchtext;// 搜索框
	private Button button_search;// 搜索按钮
	private Button button_searchdelete;// 右侧删除按钮
	private Button btn_getaddress;// 重新获取地址的按钮
	private TextView tv_address;// 手输地址框
	private TextView tv_cfullname;// 客户名称
	private XExpandableListView choosebill_eplistview;

	private HttpOrderParam orderParam;

	private ArrayList<ChooseBillGroupModel> grouplist;
	private ArrayList<ArrayList<ChooseBillChildModel>> childlist;

	/**
	 * Offset for the next page of one order's lines. It is set to that group's current row count
	 * just before the request, e.g. 10 rows give "10".
	 */
	private String dlypageindex = "0";
	/**
	 * Line page size, sent both in the order request and in the per-order line request.
	 */
	private String dlypagesize = "10";
	private SparseBooleanArray groupCheckedList;// 用来表示大单list的选中状态
	/**
	 * Entry i holds the checked state of group i's lines, keyed by child position; it grows and
	 * shrinks together with childlist.
	 */
	private ArrayList<SparseBooleanArray> childCheckedList;// 用来表示小单list的选中状态
	/**
	 * Keys have the form "group{i}_child{j}" and hold the quantity text for that row; "0" means
	 * nothing to deliver. Keys are positions, not ids.
	 */
	private HashMap<String, String> deliverlist;// 用来表示小单的数据

	private ChooseBillListExpandaleAdapter adapter;

	private Button btn_createsalebill;// 生成销售单按钮

	/* 搜索后不允许小单加载更多 */
	private boolean searchBtnClicked = false;

	/* 返回时带回的‘updateaddress’ */
	private String updateaddress = "";

	/* 百度定位相关 */
	public LocationClient mLocClient = null;

	/**
	 * Request code for the customer picker; onActivityResult reacts only to it together with
	 * RESULT_OK.
	 */
	public static final int REQUEST_TO_CLIENTACTIVITY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置主界面
		setContentView(R.layout.activity_choosebillwithctype);

		// 重设actionbar
		getActionBar().setTitle(R.string.billsalebyorder);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// 初始化View值
		choosebill_eplistview = (XExpandableListView) findViewById(R.id.choosebill_eplistview);
		edittext_searchtext = (EditText) findViewById(R.id.edittext_searchtext);
		tv_cfullname = (TextView) findViewById(R.id.tv_cfullname);
		tv_address = (TextView) findViewById(R.id.tv_address);
		btn_getaddress = (Button) findViewById(R.id.btn_getaddress);
		checkAll = (CheckBox) findViewById(R.id.choosebill_checkall);
		btn_createsalebill = (Button) findViewById(R.id.btn_createsalebill);

		// 设置搜索栏和点击事件
		initSearchView();
		// 设置点击事件
		btn_getaddress.setOnClickListener(this);
		checkAll.setOnClickListener(this);
		btn_createsalebill.setOnClickListener(this);

		// 初始化列表
		grouplist = new ArrayList<ChooseBillGroupModel>();
		childlist = new ArrayList<ArrayList<ChooseBillChildModel>>();

		// 初始化选中列表
		groupCheckedList = new SparseBooleanArray();
		childCheckedList = new ArrayList<SparseBooleanArray>();
		// 初始化小单输入的list
		deliverlist = new HashMap<String, String>();
		// 设置适配器
		adapter = new ChooseBillListExpandaleAdapter(this);
		// Registers this activity as the receiver of onLoadMore.
		choosebill_eplistview.setPullLoadEnable(this);
		choosebill_eplistview.setAdapter(adapter);
		// 初始化百度定位
		mLocClient = this.initLocationGetAddress(new OnMyLocationListenner() {

			@Override
			public void doReceiveLocation(BDLocation location) {
				// Stops after the first callback, so each requestLocClick yields a single fix and
				// at most one upload.
				if (mLocClient.isStarted())
					mLocClient.stop();

				// Only GPS and network fixes are used for the address. Other result types only
				// show a toast, chosen by whether a network is available.
				if (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
					Address address = location.getAddress();
					// Joins province, city, district and street with no separator, e.g. parts A,
					// B, C, D give "ABCD".
					String adds = address.province + address.city
							+ address.district + address.street;

					// Coordinates are sent as decimal text made by string concatenation.
					uploadAddress(location.getLongitude() + "",
							location.getLatitude() + "", adds);

				} else {
					if (!ComFunc.isNetworkAvailable(ChooseBillWithCtype.this)) {
						Toast.makeText(ChooseBillWithCtype.this,
								R.string.baidu_neterror, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(ChooseBillWithCtype.this,
								R.string.baidu_unknowerror, Toast.LENGTH_SHORT)
								.show();
					}
				}

			}
		});

		// 开始读取数据
		// 首先看有无传入ctypeid
		String ctypeid;
		// Missing extras become empty strings; an empty ctypeid makes uploadAddress refuse to
		// send.
		if (this.getIntent().hasExtra("ctypeid")) {
			ctypeid = this.getIntent().getStringExtra("ctypeid");
		} else {
			ctypeid = "";
		}

		String longitude;
		if (this.getIntent().hasExtra("longitude")) {
			longitude = this.getIntent().getStringExtra("longitude");
		} else {
			longitude = "";
		}

		String latitude;
		if (this.getIntent().hasExtra("latitude")) {
			latitude = this.getIntent().getStringExtra("latitude");
		} else {
			latitude = "";
		}

		// First load: isfirstload "1", no query text, order page index "0". While isfirstload
		// stays "1", a request error hides the list views.
		orderParam = new HttpOrderParam("1", longitude, latitude, "", ctypeid,
				"0");

		getChooseBillData(
				GetOrderListFormType.GetOrderListFormTypeNormal, orderParam);
	}

	/**
	 * 返回上一个页面时的执行的操作
	 */
	private void backToCytpeList() {
		// updateaddress stays empty unless an upload succeeded while this screen was open.
		Intent intent = new Intent();
		intent.putExtra("updateaddress", this.updateaddress);

		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Closes the keyboard and finishes; super still runs after finish.
		if (item.getItemId() == android.R.id.home) {
			// 当按下actionbar的返回时关闭软键盘
			closeInput();
			backToCytpeList();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// 返回时的事件
		backToCytpeList();
		// backToCytpeList sets the result and finishes before super handles the back press.
		super.onBackPressed();
	}

	private void initSearchView() {

		// Looks up the same search field that onCreate already found.
		edittext_searchtext = (EditText) findViewById(R.id.edittext_searchtext);
		button_searchdelete = (Button) findViewById(R.id.button_searchdelete);
		button_search = (Button) findViewById(R.id.button_search);
		edittext_searchtext.setHint(getResources().getString(
				R.string.choosebill_searchhint));
		button_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks per-order line paging until a onectype reply resets the flag in
				// showDataWithOnectype.
				searchBtnClicked = true;
				// Marks orderParam as past the first load, so a failed search only stops the
				// load-more footer instead of hiding the views.
				orderParam.setIsfirstload("0");

				// The search uses its own parameters, with the typed text and an empty ctypeid.
				// orderParam keeps its location for later page requests.
				HttpOrderParam tempParam = new HttpOrderParam("0",
						orderParam.getLongitude(), orderParam.getLatitude(),
						edittext_searchtext.getText().toString().trim(),
						"", "0");

				closeInput();
				ChooseBillWithCtype.this.getChooseBillData(
						GetOrderListFormType.GetOrderListFormTypeSearch,
						tempParam);

			}
		});

		button_searchdelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edittext_searchtext.setText("");
			}
		});

		edittext_searchtext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString().trim();
				// The delete button shows only while the trimmed text is non-empty, so text of
				// only spaces hides it.
				if (temp.equals("")) {
					button_searchdelete.setVisibility(View.GONE);
				} else {
					button_searchdelete.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * 全部包的全选选中
	 */
	private void checkAll() {
		// Applies the select-all checkbox state to every group and every line.
		for (int i = 0; i < grouplist.size(); i++) {
			groupCheckedList.put(i, checkAll.isChecked());

			ArrayList<ChooseBillChildModel> array = childlist.get(i);
			SparseBooleanArray checkarray = childCheckedList.get(i);
			for (int j = 0; j < array.size(); j++) {
				// When selecting, only rows not yet checked get their undelivered quantity, so
				// quantities typed on rows that were already checked stay. Unselecting sets every
				// row to "0".
				if (checkAll.isChecked()) {
					if (!checkarray.get(j)) {
						ChooseBillChildModel childModel = childlist.get(i).get(
								j);
						deliverlist
								.put("group" + i + "_child" + j,
										childModel.undeliverqty);
					}

				} else {
					deliverlist.put("group" + i + "_child" + j, "0");
				}
				checkarray.put(j, checkAll.isChecked());
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 查看是否有更改地址的权限
	 * 
	 * @return
	 */
	private boolean hasLimitToChangeAddress() {
		// Returns what ComFunc.menuLimited reports for menu code "107"; handleAddress uses it to
		// decide whether an empty address may be fetched.
		if (ComFunc.menuLimited(db, "107")) {
			return true;
		}
		return false;
	}

	/**
	 * 获取设备序列号，以判断修改地址是哪一台设备
	 * 
	 * @return
	 */
	private String mobileNumber() {
		// Stays the fallback text when getDeviceId throws, including for a missing phone
		// permission, or returns null. In the null case toString throws into the empty catch.
		String modileno = "未获取到设备信息";
		try {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(this.TELEPHONY_SERVICE);
			modileno = tm.getDeviceId().toString();
		} catch (Exception e) {
		}

		return modileno;
	}

	/**
	 * 更新t_base_btype表中客户信息数据
	 */
	private void updateCtypeDBData(String address, String updatetag) {
		ContentValues contentvalues = new ContentValues();
		// updatetag comes from the server reply and is expected as an integer string. The row is
		// matched on the current orderParam ctypeid.
		contentvalues.put("updatetag", Integer.parseInt(updatetag));
		contentvalues.put("telandaddress", address);
		db.update("t_base_btype", contentvalues, "typeid=?",
				new String[] { orderParam.getCtypeid() });
	}

	/**
	 * 将客户地址上传至服务器
	 * 
	 * @param longitude
	 *            经纬度
	 * @param latitude
	 *            经纬度
	 * @param address
	 *            地址
	 */
	private void uploadAddress(final String longitude, final String latitude,
			final String address) {

		// Without a customer id nothing is sent; only a toast is shown.
		if (orderParam.getCtypeid().equals("")) {
			Toast.makeText(this, "ctypeid为空", Toast.LENGTH_SHORT).show();
			return;
		}

		HttpUtils.httpGetObject(mContext, new String[] { "FuncType" },
				new String[] { "modifyctypeaddress" }, R.string.loading,
				new OnHttpSucessListener<JSONObject>() {

					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							// Only code "0" counts as success. The address is then kept for
							// backToCytpeList, shown, and written to the local customer row, in
							// that order. Any other code shows the server message.
							if (result.getString("code").equals("0")) {

								// 将地址赋给变量，以便返回上一个页面时备用
								updateaddress = address;

								// 处理地址相关显示
								dealWithAddressLabel(address);

								// 更新数据库
								updateCtypeDBData(address,
										result.getString("updatetag"));

							} else {
								Toast.makeText(ChooseBillWithCtype.this,
										result.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {

						// Request fields: coordinates, the device id from mobileNumber, the
						// customer id and the joined address text.
						nameValuePairs.add(new BasicNameValuePair("longitude",
								longitude));
						nameValuePairs.add(new BasicNameValuePair("latitude",
								latitude));
						nameValuePairs.add(new BasicNameValuePair("mobileno",
								mobileNumber()));
						nameValuePairs.add(new BasicNameValuePair("ctypeid",
								orderParam.getCtypeid()));

						nameValuePairs.add(new BasicNameValuePair("address",
								address));
						return true;
					}
				}, new OnHttpErroListener() {

					@Override
					public void doHttpError() {

					}
				}, false);
	}

	@Override
	public void onClick(View v) {
		// Dispatches the three buttons registered in onCreate; any other id is ignored.
		int id = v.getId();
		if (id == R.id.choosebill_checkall) {
			checkAll();
		} else if (id == R.id.btn_getaddress) {
			this.requestLocClick(mLocClient);
		} else if (id == R.id.btn_createsalebill) {
			createSaleBill();
		}
	}

	/**
	 * 创建销售单
	 */
	private void createSaleBill() {
		try {
			BillFactory factory = new BillFactory(ChooseBillWithCtype.this,
					SQLiteTemplate.getDBInstance());

			JSONArray array = new JSONArray();
			// Walks groups and lines by position and reads the quantity stored under the same
			// "group{i}_child{j}" key the rest of the screen uses.
			for (int i = 0; i < grouplist.size(); i++) {
				ArrayList<ChooseBillChildModel> tempChild = childlist.get(i);
				SparseBooleanArray eacharray = childCheckedList.get(i);
				for (int j = 0; j < tempChild.size(); j++) {
					if (eacharray.get(j)) {
						ChooseBillChildModel childModel = tempChild.get(j);
						if (!TextUtils.isEmpty(childModel.deliverqty)
								&& ComFunc.StringToDouble(
										deliverlist.get("group" + i + "_child"
												+ j)).doubleValue() != 0) {
							ChooseBillGroupModel groupModel = grouplist.get(i);
							JSONObject obj = new JSONObject();
							obj.put("vchcode", groupModel.vchcode);
							obj.put("dlyorder", childModel.dlyorder);
							obj.put("qty",
									deliverlist.get("group" + i + "_child" + j));
							array.put(obj);
						}
					}
				}
			}
			// With no qualifying row a toast is shown; otherwise the JSON array text goes to
			// BillFactory.makeBill with type code 11.
			if (array.length() == 0) {
				Toast.makeText(ChooseBillWithCtype.this,
						getResources().getString(R.string.choosebill_choosenone),
						Toast.LENGTH_SHORT).show();
			} else {
				factory.makeBill(11, array.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 拾取新建销售单之后clearcheckstate
		SharePreferenceUtil util = new SharePreferenceUtil(this,
				WlbMiddlewareApplication.SAVE_FILENAME);
		// Acts once per saved true flag: the selection is cleared and the flag saved back as
		// false, so later resumes keep the selection.
		if (util.getBoolean("shouldclearcheckstate")) {
			clearCheckState();
			util.save("shouldclearcheckstate", false);
		}

	}

	/**
	 * 从写单进去后再回来，selectchild得点， deliverlist得变0
	 */
	private void clearCheckState() {
		// Keeps the loaded rows and paging, unlike clearData; only the checks and quantities go
		// back to unchecked and "0".
		for (int i = 0; i < grouplist.size(); i++) {
			groupCheckedList.put(i, false);

			ArrayList<ChooseBillChildModel> array = childlist.get(i);
			SparseBooleanArray checkarray = childCheckedList.get(i);
			for (int j = 0; j < array.size(); j++) {
				deliverlist.put("group" + i + "_child" + j, "0");
				checkarray.put(j, false);
			}
		}
		checkAll.setChecked(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void finish() {
		super.finish();
		// Stops location updates whenever the activity finishes, including through
		// backToCytpeList.
		if (mLocClient.isStarted()) {
			mLocClient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mLocClient.isStarted()) {
			mLocClient.stop();
		}
	}

	/**
	 * 当地址确定时处理有关地址的label的样式以及状态
	 * 
	 * @param label
	 */
	private void dealWithAddressLabel(String label) {
		// 当地址过长时用padding将客户的字体推到左边
		tv_address.setTextColor(getResources().getColor(
				R.color.choosebill_textgraycolor));
		// Right padding of 4dp on the customer name, the narrow value used whenever the
		// get-address button is hidden.
		tv_cfullname.setPadding(tv_cfullname.getPaddingLeft(),
				tv_cfullname.getPaddingTop(), DisPlayUtil.dip2px(this, 4),
				tv_cfullname.getPaddingBottom());

		// 隐藏掉重获地址的按钮
		btn_getaddress.setVisibility(View.GONE);
		tv_address.setText(label);

	}

	/**
	 * 当没有数据或出错时，可以选择隐藏一些需要隐藏的view
	 */
	private void handleNodataOrWrong() {
		// Hides the list and the dividers and bars around it; showView restores the same five
		// views.
		findViewById(R.id.divider1).setVisibility(View.GONE);
		this.choosebill_eplistview.setVisibility(View.GONE);
		findViewById(R.id.rl).setVisibility(View.GONE);
		findViewById(R.id.divider2).setVisibility(View.GONE);
		findViewById(R.id.bottom).setVisibility(View.GONE);
	}

	/**
	 * 当有数据时将view显示出来
	 */
	private void showView() {
		findViewById(R.id.divider1).setVisibility(View.VISIBLE);
		this.choosebill_eplistview.setVisibility(View.VISIBLE);
		findViewById(R.id.rl).setVisibility(View.VISIBLE);
		findViewById(R.id.divider2).setVisibility(View.VISIBLE);
		findViewById(R.id.bottom).setVisibility(View.VISIBLE);
	}

	/**
	 * 当搜索时清空所有数据
	 */
	private void clearData() {
		// 将各个判断条件全部清空
		dlypageindex = "0";
		// Resets both paging offsets, so the next requests start at the first page of orders and
		// of lines.
		orderParam.setNdxpageindex("0");
		checkAll.setChecked(false);

		// 将数据清空
		grouplist.clear();
		childlist.clear();
		// 将选择列表也清空，不然错位！
		groupCheckedList.clear();
		childCheckedList.clear();
		deliverlist.clear();

	}

	/*
	 * 处理地址labe的样式
	 */
	private void handleAddress(String address) {
		// For an empty address, the permission from hasLimitToChangeAddress decides the display.
		// With it, a red prompt and the get-address button appear, and the name gets 26dp right
		// padding to leave room. Without it, the address stays blank.
		if (TextUtils.isEmpty(address)) {
			// 当地址为空时增加权限判断，决定是否显示获取最新地址
			if (hasLimitToChangeAddress()) {
				tv_cfullname.setPadding(tv_cfullname.getPaddingLeft(),
						tv_cfullname.getPaddingTop(),
						DisPlayUtil.dip2px(this, 26),
						tv_cfullname.getPaddingBottom());
				tv_address.setTextColor(getResources().getColor(R.color.red));
				tv_address.setText(getResources().getString(
						R.string.choosebill_getaddressremind));
				btn_getaddress.setVisibility(View.VISIBLE);
			} else {
				btn_getaddress.setVisibility(View.GONE);
				tv_address.setText("");
				tv_cfullname
						.setPadding(
								tv_cfullname.getPaddingLeft(),
								tv_cfullname.getPaddingTop(),
								DisPlayUtil.dip2px(this, 4),
								tv_cfullname.getPaddingBottom());
			}
		} else {
			tv_cfullname.setPadding(tv_cfullname.getPaddingLeft(),
					tv_cfullname.getPaddingTop(), DisPlayUtil.dip2px(this, 4),
					tv_cfullname.getPaddingBottom());
			tv_address.setTextColor(getResources().getColor(
					R.color.choosebill_textgraycolor));
			tv_address.setText(address);
			btn_getaddress.setVisibility(View.GONE);
		}
	}

	/**
	 * 当返回数据为onectype时显示数据
	 */
	private void showDataWithOnectype(JSONObject result) {
		try {

			// Shows the views first, since an earlier nodata reply may have hidden them.
			showView();

			// 获取并设置客户详情
			orderParam.setCtypeid(result.getString("ctypeid"));
			tv_cfullname.setText(result.getString("cfullname"));

			// 处理地址相关显示
			String address = result.getString("address");
			handleAddress(address);

			// Rows are appended, not replaced; callers that need a fresh list call clearData
			// first.
			JSONArray ndxArray = result.getJSONArray("ndxlist");
			if (ndxArray.length() > 0) {
				// hidePullLoad gets the received order count and the page size of 20. An empty
				// page passes 0 and only refreshes the adapter.
				this.choosebill_eplistview.hidePullLoad(ndxArray.length(), MAXPAGELENGTH_NDXLIST);
				refreshListViewWithData(ndxArray);
			} else {
				this.choosebill_eplistview.hidePullLoad(0);
				adapter.notifyDataSetChanged();
			}

			// 恢复searchBtnClicked
			searchBtnClicked = false;

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 搜索到多个客户时跳转到客户列表选择
	 */
	private void toMoreCtype() {
		// Opens the customer picker with the current coordinates and fromMain set to false; the
		// chosen ctypeid comes back in onActivityResult.
		Intent intent = new Intent(this, ChooseClientWithLocation.class);
		intent.putExtra("longitude", orderParam.getLongitude());
		intent.putExtra("latitude", orderParam.getLatitude());
		intent.putExtra("fromMain", false);

		startActivityForResult(intent, REQUEST_TO_CLIENTACTIVITY);
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
		if (resultcode == RESULT_OK && requestcode == REQUEST_TO_CLIENTACTIVITY) {
			String ctypeid = data.getStringExtra("ctypeid");

			// Reloads from the first order page for the picked customer; isfirstload "0" keeps
			// later errors from hiding the views.
			orderParam.setCtypeid(ctypeid);
			orderParam.setIsfirstload("0");
			orderParam.ndxpageindex = "0";

			getChooseBillData(
					GetOrderListFormType.GetOrderListFormTypeCtypeListReturn,
					orderParam);
		}
	}

	private void getChooseBillData(final GetOrderListFormType gettype,
			final HttpOrderParam param) {
		// A missing network only shows a toast; the request is still sent.
		if (!ComFunc.isNetworkAvailable(mContext))
			showToast(R.string.network_error);
		HttpUtils.httpGetObject(mContext, new String[] { "FuncType" },
				new String[] { "getctypeandorderinfo" }, R.string.loading,
				new OnHttpSucessListener<JSONObject>() {

					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							// A null or empty reply shows the error toast and leaves the list as
							// it is.
							if (result == null || result.length() == 0) {
								Toast.makeText(
										ChooseBillWithCtype.this,
										getResources().getString(R.string.errMsg),
										Toast.LENGTH_SHORT).show();
								return;
							}
							String type = result.getString("type");
							// Each request kind handles only some reply types. Load more ignores
							// nodata, only search follows morectype, and a picker return clears
							// the rows before looking at the type.
							switch (gettype) {
							case GetOrderListFormTypeNormal:
								if (type.equals("nodata")) {
									handleNodataOrWrong();
								} else if (type.equals("onectype")) {
									showDataWithOnectype(result);
								}
								break;
							case GetOrderListFormTypeLoadMore:
								if (type.equals("onectype")) {
									showDataWithOnectype(result);
								}
								break;
							// Search drops the old rows only for nodata or onectype; a morectype
							// reply keeps them while the picker is open.
							case GetOrderListFormTypeSearch:
								if (type.equals("nodata")) {
									clearData();
									handleNodataOrWrong();
								} else if (type.equals("onectype")) {
									clearData();
									showDataWithOnectype(result);
								} else if (type.equals("morectype")) {
									toMoreCtype();
								}
								break;
							case GetOrderListFormTypeCtypeListReturn:
								clearData();
								if (type.equals("nodata")) {
									handleNodataOrWrong();
								} else if (type.equals("onectype")) {
									showDataWithOnectype(result);
								}
								break;
							default:
								break;

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						// Values come from param, except the line page size, which is the activity
						// field dlypagesize.
						nameValuePairs.add(new BasicNameValuePair("isfirstload",
								param.getIsfirstload()));
						nameValuePairs.add(new BasicNameValuePair("longitude",
								param.getLongitude()));
						nameValuePairs.add(new BasicNameValuePair("latitude",
								param.getLatitude()));
						nameValuePairs.add(new BasicNameValuePair("querystr",
								param.getQuerystr()));
						nameValuePairs.add(new BasicNameValuePair("ctypeid",
								param.getCtypeid()));
						nameValuePairs.add(new BasicNameValuePair("ndxpagesize",
								param.getNdxpagesize()));
						nameValuePairs.add(new BasicNameValuePair("dlypagesize",
								dlypagesize));
						// pageindex carries the order offset, i.e. the number of orders already
						// loaded.
						nameValuePairs.add(new BasicNameValuePair("pageindex",
								param.getNdxpageindex()));
						return true;
					}
				}, new OnHttpErroListener() {

					@Override
					public void doHttpError() {
						// This checks orderParam, not param. On the first load the views are
						// hidden; otherwise only the load-more footer stops.
						if (orderParam.getIsfirstload().equals("1")) {
							handleNodataOrWrong();
						} else {
							if (choosebill_eplistview != null)
								choosebill_eplistview.stopLoadMore();
						}
					}
				}, false);
	}

	private ChooseBillGroupModel getGroupModelFromJSONObject(JSONObject ndx) {
		ChooseBillGroupModel model = new ChooseBillGroupModel();
		try {
			// A missing key skips the remaining reads, leaving the later fields unset, but the
			// model is still returned.
			model.date = ndx.getString("date");
			model.orderid = ndx.getString("number");
			model.summary = ndx.getString("summary");
			model.vchcode = ndx.getString("vchcode");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 上拉加载
	 */
	private void refreshListViewWithData(JSONArray array) {
		try {

			// Offset for new group indices, so keys for appended groups continue after the
			// existing ones. E.g. 20 loaded groups make the first new line key "group20_child0".
			int groupsizeinit = grouplist.size();
			for (int i = 0; i < array.length(); i++) {
				JSONObject ndx = array.getJSONObject(i);
				JSONArray childarray = ndx.getJSONArray("dlylist");
				ArrayList<ChooseBillChildModel> childtemplist = new ArrayList<ChooseBillChildModel>();
				SparseBooleanArray eachcheckArray = new SparseBooleanArray();

				for (int j = 0; j < childarray.length(); j++) {
					JSONObject childtempJson = childarray.getJSONObject(j);
					ChooseBillChildModel childmodel = getChildModelFromJSONObject(childtempJson);
					// Only the last line of each order can carry the load-more flag, set when its
					// recordcount exceeds 10.
					if (j == childarray.length() - 1) {
						if (Integer.parseInt(childmodel.recordcount) > MAXPAGELENGTH_DLYLIST) {
							childmodel.loadmore = true;
						}
					}
					childtemplist.add(childmodel);
					// 如果全选按钮打开，那么刷新的数据都是选中的
					if (checkAll.isChecked()) {
						eachcheckArray.put(j, true);
						deliverlist.put(
								"group" + (groupsizeinit + i) + "_child" + j,
								childmodel.undeliverqty);
					}
				}
				childlist.add(childtemplist);
				childCheckedList.add(eachcheckArray);

				ChooseBillGroupModel model = getGroupModelFromJSONObject(ndx);
				if (checkAll.isChecked()) {
					// grouplist.size() before the add is the new group's index.
					groupCheckedList.put(grouplist.size(), true);
				}
				grouplist.add(model);
			}
			adapter.notifyDataSetChanged();

			// Expands every group, including ones already expanded, after each append.
			for (int i = 0; i < grouplist.size(); i++) {
				choosebill_eplistview.expandGroup(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更多包的item
	 * 
	 * @param obj
	 * @return
	 */
	private ChooseBillChildModel getChildModelFromJSONObject(JSONObject obj) {
		ChooseBillChildModel childmodel = new ChooseBillChildModel();
		try {

			// deliverqty is set to "0" here; the entered quantity lives in deliverlist, not on the
			// model.
			childmodel.loadmore = false;
			// recordcount is compared with the number of rows loaded to decide the load-more flag.
			childmodel.recordcount = obj.getString("recordcount");
			childmodel.deliverqty = "0";
			childmodel.linesummary = obj.getString("comment");
			childmodel.orderqty = obj.getString("qty");
			childmodel.pusercode = obj.getString("pusercode");
			childmodel.undeliverqty = obj.getString("untoqty");

			childmodel.pfullname = obj.getString("pfullname");
			childmodel.dlyorder = obj.getString("dlyorder");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return childmodel;
	}

	/**
	 * 解析更多item数据
	 * 
	 * @param result
	 * @param list
	 * @return
	 */
	private ArrayList<ChooseBillChildModel> getMoreChildModelArray(
			JSONArray result, ArrayList<ChooseBillChildModel> list,
			int groupPosition) {
		// Appended rows take index list.size() before each add, so their check and quantity keys
		// continue the group's numbering.
		SparseBooleanArray checkedArray = childCheckedList.get(groupPosition);

		try {
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				ChooseBillChildModel childmodel = getChildModelFromJSONObject(obj);
				// For the last new row the test adds one to the size before its add, which gives
				// the row count after it. With 10 old and 10 new rows the test is recordcount >
				// 20.
				if (i == result.length() - 1) {
					if (Integer.parseInt(childmodel.recordcount) > list.size()
							+ 1) {
						childmodel.loadmore = true;
					}
				}

				/*
				 * 如果下拉刷新之前就是选中的，或者checkAll按钮是选中的，那么下拉刷新得到的数据默认是选中的
				 */
				if (checkAll.isChecked() || groupCheckedList.get(groupPosition)) {
					checkedArray.put(list.size(), true);
					deliverlist.put("group" + groupPosition + "_child"
							+ list.size(), childmodel.undeliverqty);
				} else {
					checkedArray.put(list.size(), false);
					deliverlist.put("group" + groupPosition + "_child"
							+ list.size(), "0");
				}

				list.add(childmodel);
			}
			return list;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onLoadMore() {
		// Stops the footer right away. The order offset becomes the number of groups loaded, e.g.
		// 20 groups request page index "20".
		choosebill_eplistview.stopLoadMore();
		orderParam.setIsfirstload("0");
		orderParam.setNdxpageindex(grouplist.size() + "");
		getChooseBillData(
				GetOrderListFormType.GetOrderListFormTypeLoadMore, orderParam);
	}

	/**
	 * Reads straight from the activity's lists; group and child ids are positions and hasStableIds
	 * is false.
	 */
	class ChooseBillListExpandaleAdapter extends BaseExpandableListAdapter {
		Context mContext;

		public ChooseBillListExpandaleAdapter(Context context) {
			mContext = context;

		}

		@Override
		public ChooseBillChildModel getChild(int groupPosition, int childPosition) {
			return childlist.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Fetches the next page of lines for one order, identified by vchcode, starting at offset
		 * dlypageindex.
		 */
		private void getMorePtypelist(final String vchcode,
				final int groupPosition) {
			if (!ComFunc.isNetworkAvailable(mContext))
				showToast(R.string.network_error);

			HttpUtils.httpGetArray(mContext, new String[] { "FuncType" },
					new String[] { "getsaleorderptypelist" },
					R.string.load_more,
					new OnHttpSucessListener<JSONArray>() {

						@Override
						public void doHttpSucess(JSONArray result) {
							// An empty page changes nothing, so the last line keeps its load-more
							// row.
							if (result.length() != 0) {
								ArrayList<ChooseBillChildModel> list = childlist
										.get(groupPosition);
								// Clears the flag on the current last row, so the button moves to
								// the new last row; removing and re-adding the same object keeps
								// the order unchanged. Groups with fewer than 10 rows skip this.
								if (list.size() >= MAXPAGELENGTH_DLYLIST) {

									ChooseBillChildModel childLast = list
											.get(list.size() - 1);
									childLast.loadmore = false;
									list.remove(list.size() - 1);
									list.add(childLast);
								}
								getMoreChildModelArray(result, list,
										groupPosition);
								notifyDataSetChanged();
							}
						}
					}, new OnHttpProcessListener() {

						@Override
						public boolean doHttpProcess(
								List<NameValuePair> nameValuePairs) {
							nameValuePairs.add(new BasicNameValuePair("vchcode",
									vchcode));
							nameValuePairs.add(new BasicNameValuePair(
									"pagesize", dlypagesize));
							nameValuePairs.add(new BasicNameValuePair(
									"pageindex", dlypageindex));
							return true;
						}
					}, new OnHttpErroListener() {

						@Override
						public void doHttpError() {
							ToastUtil.showMessage(mContext, R.string.errMsg);
						}
					}, false);

		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			final ChooseBillChildModel model = getChild(groupPosition,
					childPosition);
			ChooseBillChildHolder holder;
			// Views are recycled. Every listener but the quantity field's watcher is set again on
			// each bind, so the positions it captures belong to the row now shown.
			if (convertView == null) {
				holder = new ChooseBillChildHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_child_choosewithctype, null);
				holder.tv_bfullname = (TextView) convertView
						.findViewById(R.id.tv_bfullname);
				holder.tv_orderqty = (TextView) convertView
						.findViewById(R.id.tv_orderqty);
				holder.tv_undeliverqty = (TextView) convertView
						.findViewById(R.id.tv_undeliverqty);
				holder.tv_detailsummary = (TextView) convertView
						.findViewById(R.id.tv_detailsummary);
				holder.rl_deliver = (RelativeLayout) convertView
						.findViewById(R.id.rl_deliver);
				holder.btn_plus = (Button) convertView
						.findViewById(R.id.btn_plus);
				holder.et_deliverqty = (EditText) convertView
						.findViewById(R.id.et_deliverqty);
				// One watcher a field: it stores the typed text under the row key that the
				// field's tag holds for the row now shown.
				final EditText etDeliverqty = holder.et_deliverqty;
				etDeliverqty.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// The tag is read at change time, so after recycling the text goes under
						// the key of the row now bound.
						deliverlist.put((String) etDeliverqty.getTag(), s.toString());
					}
				});
				holder.btn_reduce = (Button) convertView
						.findViewById(R.id.btn_reduce);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.choosebill_child_checkbox);
				holder.rl_loadmore = (RelativeLayout) convertView
						.findViewById(R.id.rl_loadmore);
				holder.btn_loadmore = (Button) convertView
						.findViewById(R.id.btn_loadmore);

				convertView.setTag(holder);
			} else {
				holder = (ChooseBillChildHolder) convertView.getTag();
			}

			/*
			 * 该部分是pfullname和pusercode的整合部分，分别设置了颜色样式
			 */
			String text = model.pfullname + "  " + model.pusercode;
			// The first span colors the name plus the first space, the second colors the other
			// space and the code. E.g. name "Oil" colors indices 0 to 4 black and 4 to the end
			// gray.
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.choosebill_textblackcolor)), 0,
					model.pfullname.length() + 1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.choosebill_textgraycolor)),
					model.pfullname.length() + 1, text.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			holder.tv_bfullname.setText(style);
			holder.tv_orderqty.setText(getResources().getString(
					R.string.choosebill_orderqty)
					+ model.orderqty);
			holder.tv_undeliverqty.setText(getResources().getString(
					R.string.choosebill_undeliverqty)
					+ model.undeliverqty);
			holder.tv_detailsummary.setText(model.linesummary);
			// The tag is set before setText because the watcher fires on setText and stores the
			// text under whatever key the tag holds. In the other order, this row's quantity would
			// land under the previous row's key.
			holder.et_deliverqty.setTag("group" + groupPosition + "_child" + childPosition);
			// Rows with no entry get null, which TextView shows as empty; the watcher then stores
			// "" under this key.
			holder.et_deliverqty.setText(deliverlist.get("group" + groupPosition
					+ "_child" + childPosition));

			dealWithChildCheckbox(holder.rl_deliver, holder.checkbox,
					childPosition, groupPosition, model);
			dealWithChildDeliverQty(model, holder.et_deliverqty,
					holder.btn_plus, holder.btn_reduce, groupPosition,
					childPosition);
			dealWithChildLoadmoreView(model, holder.rl_loadmore,
					holder.btn_loadmore, groupPosition);

			return convertView;
		}

		/**
		 * 当小单加载更多时
		 * 
		 * @param model
		 * @param layout
		 * @param btnloadmore
		 * @param groupPosition
		 */
		private void dealWithChildLoadmoreView(ChooseBillChildModel model,
				RelativeLayout layout, Button btnloadmore, final int groupPosition) {
			// The load-more row shows only on rows flagged during parsing.
			if (model.loadmore) {
				layout.setVisibility(View.VISIBLE);
				btnloadmore.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						ChooseBillGroupModel groupmodel = grouplist
								.get(groupPosition);
						int currentsize = childlist.get(groupPosition).size();
						// The offset is set even when a search blocks the request.
						dlypageindex = currentsize + "";

						/* 当搜索的时候不允许使用更多功能 */
						if (searchBtnClicked)
							return;
						else {
							getMorePtypelist(groupmodel.vchcode, groupPosition);
					}

					}
				});
			} else {
				layout.setVisibility(View.GONE);
			}
		}

		/**
		 * 判断groupchild中所有child都被选中时，同时选中group
		 * 
		 * @param groupPosition
		 * @param childPosition
		 * @return
		 */
		private boolean shouldGroupCheckWhenChildChecked(int groupPosition,
				int childPosition) {
			SparseBooleanArray eachchildCheckedlist = childCheckedList
					.get(groupPosition);
			// Needs an entry for every line, with all entries true. Keys are line positions from
			// 0, so get(i) over size() covers each line.
			if (eachchildCheckedlist.size() >= childlist.get(groupPosition)
					.size()) {
				for (int i = 0; i < eachchildCheckedlist.size(); i++) {
					if (!eachchildCheckedlist.get(i)) {
						return false;
					}
				}
			} else {
				return false;
			}
			return true;
		}

		/**
		 * 判断所有child都被选中时，同时选中groupcheck
		 * 
		 * @return
		 */
		private boolean shouldCheckAllWhenChildChecked() {
			// Needs a check array for every group, each with an entry per line, all true. E.g.
			// groups with 3 and 2 lines need 3 and 2 true entries.
			if (childCheckedList.size() >= childlist.size()) {
				for (int i = 0; i < childlist.size(); i++) {
					ArrayList<ChooseBillChildModel> childModelList = childlist
							.get(i);
					SparseBooleanArray eachchildCheckedlist = childCheckedList
							.get(i);
					if (eachchildCheckedlist.size() < childModelList.size()) {
						return false;
					}
					for (int j = 0; j < eachchildCheckedlist.size(); j++) {
						if (!eachchildCheckedlist.get(j)) {
							return false;
						}
					}
				}
			} else {
				return false;
			}
			return true;
		}

		/**
		 * 当小单选择时
		 * 
		 * @param layout
		 * @param checkbox
		 * @param childPosition
		 * @param groupPosition
		 * @param childModel
		 */
		private void dealWithChildCheckbox(final RelativeLayout layout,
				final CheckBox checkbox, final int childPosition,
				final int groupPosition, final ChooseBillChildModel childModel) {

			boolean checked = false;
			// A bind for a group not yet in childCheckedList shows the row unchecked.
			if (childCheckedList.size() > groupPosition) {
				checked = childCheckedList.get(groupPosition).get(childPosition);
			}

			checkbox.setChecked(checked);

			// The quantity controls are visible only for checked rows.
			if (checked) {
				layout.setVisibility(View.VISIBLE);
			} else {
				layout.setVisibility(View.GONE);
			}

			checkbox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox checkbox = (CheckBox) v;
					childCheckedList.get(groupPosition).put(childPosition,
							checkbox.isChecked());
					// Checking fills the quantity with the undelivered amount, replacing any typed
					// value, and may then check the group and select-all. Unchecking sets "0" and
					// clears both.
					if (checkbox.isChecked()) {
						layout.setVisibility(View.VISIBLE);
						deliverlist
								.put("group" + groupPosition + "_child"
										+ childPosition, childModel.undeliverqty);

						// 判断组是不是应该选中
						if (shouldGroupCheckWhenChildChecked(groupPosition,
								childPosition)) {
							groupCheckedList.put(groupPosition, true);
						}
						// 判断checkall是不是应该选中
						if (shouldCheckAllWhenChildChecked()) {
							checkAll.setChecked(true);
						}
					} else {
						layout.setVisibility(View.GONE);
						deliverlist.put("group" + groupPosition + "_child"
								+ childPosition, "0");

						checkAll.setChecked(false);
						if (groupCheckedList.get(groupPosition)) {
							groupCheckedList.put(groupPosition, false);
						}
					}
					notifyDataSetChanged();
				}
			});
		}

		/**
		 * 当小单输入时
		 */
		private void dealWithChildDeliverQty(final ChooseBillChildModel model,
				final EditText etDeliverqty, final Button btnplus,
				Button btnreduce, final int groupPosition,
				final int childPosition) {
			btnplus.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String deliverqtyString = etDeliverqty.getText().toString()
							.trim();
					// Empty or "0" becomes "1"; otherwise one is added, e.g. "2.5" gives 3.5
					// before RemoveZero formats it.
					if (TextUtils.isEmpty(deliverqtyString)
							|| deliverqtyString.equals("0")) {
						etDeliverqty.setText("1");
					} else {
						Double deliverqtyDouble = Double
								.valueOf(deliverqtyString);
						etDeliverqty
								.setText(ComFunc.RemoveZero(deliverqtyDouble + 1d));
					}
					deliverlist.put("group" + groupPosition + "_child"
							+ childPosition, etDeliverqty.getText().toString());
				}
			});
			btnreduce.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String deliverqtyString = etDeliverqty.getText().toString()
							.trim();
					// Empty or "0" is left alone, and values below 1 such as "0.5" are left as
					// they are, so the count never goes below zero.
					if (TextUtils.isEmpty(deliverqtyString)
							|| deliverqtyString.equals("0")) {
					} else {
						Double deliverqtyDouble = Double
								.valueOf(deliverqtyString);
						if (deliverqtyDouble >= 1) {
							deliverqtyDouble = deliverqtyDouble - 1;
							etDeliverqty.setText(ComFunc
									.RemoveZero(deliverqtyDouble));
						}
						deliverlist.put("group" + groupPosition + "_child"
								+ childPosition, etDeliverqty.getText()
								.toString());
					}
				}
			});

			etDeliverqty.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			DeliverQtyInputFilter qtyFilter = new DeliverQtyInputFilter();
			// setFilters replaces the field's filter array, so rebinding does not stack filters.
			etDeliverqty.setFilters(new InputFilter[] { qtyFilter });

			etDeliverqty.setOnEditorActionListener(new OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Done hides the keyboard; returning true consumes every editor action.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(
									v.getApplicationWindowToken(), 0);
						}

					}
					return true;
				}
			});
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childlist.get(groupPosition).size();
		}

		@Override
		public ChooseBillGroupModel getGroup(int groupPosition) {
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

		/**
		 * 当所有大单中的child全被选中和checkall被选中时
		 * 
		 * @return
		 */
		private boolean shouldCheckAllWhenGroupChecked() {
			// Needs an entry for every group, with all entries true; group keys are positions from
			// 0.
			if (groupCheckedList.size() >= grouplist.size()) {
				for (int i = 0; i < groupCheckedList.size(); i++) {
					if (!groupCheckedList.get(i)) {
						return false;
					}
				}
			} else {
				return false;
			}
			return true;
		}

		/**
		 * 大单选中同时使里面的child全部选中
		 * 
		 * @param groupPosition
		 */
		private void dealwithChildCheckWhenGroupChecked(boolean checked,
				int groupPosition) {
			// Gives every line of the group the group's state, filling undelivered quantities or
			// "0"; typed quantities are replaced either way.
			ArrayList<ChooseBillChildModel> childs = childlist.get(groupPosition);
			for (int i = 0; i < childs.size(); i++) {
				ChooseBillChildModel childModel = childs.get(i);
				childCheckedList.get(groupPosition).put(i,
						checked);

				if (checked) {
					deliverlist.put("group" + groupPosition + "_child" + i,
							childModel.undeliverqty);
				} else {
					deliverlist.put("group" + groupPosition + "_child" + i, "0");
				}
			}
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ChooseBillGroupHolder holder;

			if (convertView == null) {
				holder = new ChooseBillGroupHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_group_choosebillwithctype, null);
				holder.groupcheckbox = (CheckBox) convertView
						.findViewById(R.id.groupcheckbox);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_ordernumber = (TextView) convertView
						.findViewById(R.id.tv_ordernumber);
				holder.tv_summary = (TextView) convertView
						.findViewById(R.id.tv_summary);

				convertView.setTag(holder);
			} else {
				holder = (ChooseBillGroupHolder) convertView.getTag();
			}

			ChooseBillGroupModel model = getGroup(groupPosition);
			String orderid = model.orderid;
			// E.g. a 25-character number shows its first 20 characters followed by "...".
			if (orderid.length() > MAXLENGTH_ORDERNAME) {
				orderid = orderid.substring(0, MAXLENGTH_ORDERNAME) + "...";
			}

			holder.tv_ordernumber.setText(orderid);

			holder.tv_date.setText(model.date);
			holder.tv_summary.setText(model.summary);
			// A group with no entry reads false from the SparseBooleanArray.
			holder.groupcheckbox.setChecked(groupCheckedList.get(groupPosition));
			holder.groupcheckbox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox ck = (CheckBox) v;

					// The group's state is applied to its lines first, then to select-all.
					// Unchecking clears select-all; checking sets it only when every group is
					// checked.
					groupCheckedList.put(groupPosition, ck.isChecked());

					// 处理当大单被选中时对应的输入是否应该自动为输入状态
					dealwithChildCheckWhenGroupChecked(ck.isChecked(),
							groupPosition);

					if (!ck.isChecked()) {
						checkAll.setChecked(false);
					} else {
						// 判断checkall的选中
						if (shouldCheckAllWhenGroupChecked()) {
							checkAll.setChecked(true);
						}
					}
					notifyDataSetChanged();
				}
			});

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
	}

	/**
	 * Views of one line row, kept as the row view's tag so a recycled view skips the lookups.
	 */
	public class ChooseBillChildHolder {
		TextView tv_bfullname;
		TextView tv_orderqty;
		TextView tv_undeliverqty;
		TextView tv_detailsummary;
		RelativeLayout rl_deliver;
		Button btn_plus;
		Button btn_reduce;
		EditText et_deliverqty;
		CheckBox checkbox;
		RelativeLayout rl_loadmore;
		Button btn_loadmore;

	}

	public class ChooseBillGroupHolder {
		CheckBox groupcheckbox;
		TextView tv_date;// 日期
		TextView tv_ordernumber;// 单号
		TextView tv_summary;// 摘要
	}

	/* 搜索时的查询方法 */
	private enum GetOrderListFormType {
		/* 首次加载 */
		GetOrderListFormTypeNormal,
		/* 目前是上拉加载 */
		GetOrderListFormTypeLoadMore,
		/* 搜索的返回 */
		GetOrderListFormTypeSearch,
		/* 从更多地址列表中拾取 */
		GetOrderListFormTypeCtypeListReturn
	}

	/**
	 * Query parameters for the order request. Fields are package-visible, so onActivityResult
	 * writes ndxpageindex directly, and ndxpagesize is set from MAXPAGELENGTH_NDXLIST.
	 */
	public class HttpOrderParam {
		String isfirstload;
		String longitude;
		String latitude;
		String querystr;
		String ctypeid;
		String ndxpagesize;
		String ndxpageindex;

		public HttpOrderParam(String isfirstload, String longitude,
				String latitude, String querystr, String ctypeid,
				String ndxpageindex) {
			this.isfirstload = isfirstload;
			this.longitude = longitude;
			this.latitude = latitude;
			this.querystr = querystr;
			this.ctypeid = ctypeid;
			this.ndxpagesize = MAXPAGELENGTH_NDXLIST + "";
			this.ndxpageindex = ndxpageindex;
		}

		public String getIsfirstload() {
			return isfirstload;
		}

		public void setIsfirstload(String isfirstload) {
			this.isfirstload = isfirstload;
		}

		public String getLongitude() {
			return longitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public String getQuerystr() {
			return querystr;
		}

		public void setQuerystr(String querystr) {
			this.querystr = querystr;
		}

		public String getCtypeid() {
			return ctypeid;
		}

		public void setCtypeid(String ctypeid) {
			this.ctypeid = ctypeid;
		}

		public String getNdxpagesize() {
			return ndxpagesize;
		}

		public void setNdxpagesize(String ndxpagesize) {
			this.ndxpagesize = ndxpagesize;
		}

		public String getNdxpageindex() {
			return ndxpageindex;
		}

		public void setNdxpageindex(String ndxpageindex) {
			this.ndxpageindex = ndxpageindex;
		}
	}

}
