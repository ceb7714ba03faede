/*
 * Lets the user pick a client near a GPS position. Pages of clients are loaded from the server
 * with getctypelist into the base activity's mList. While the show-previous box is ticked, each
 * client's totals are fetched with getctypeartotallist. loadPrePrice sends only clients not yet
 * priced (tempList) and writes the results onto the matching rows, and tempListCount records how
 * many rows are priced, with -1 forcing a new fetch. A tapped client either opens
 * ChooseBillWithCtype for a result or goes back to the caller, depending on fromMain.
 */
package com.nordenia.wlbcarsale.bills;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbmiddleware.baseinfo.BaseInfoActivity;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.model.BaseInfo;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseClientWithLocation extends BaseInfoActivity {
	private String longitude = "";
	private String latitude = "";
	private TextView tvHint;

	/**
	 * Total number of matching clients, taken from the recordcount of the last row received and
	 * passed to loadComplete.
	 */
	private int recordCount = 0;

	/**
	 * True until the first page parses; createHintText sets the range hint only while it is true.
	 */
	private boolean isFirstLoadData = true;

	private boolean fromMain = true;

	/**
	 * Position of the last tapped client, or -1; onActivityResult updates that row's address.
	 */
	private int clickedIndex = -1;

	public static final int REQUEST_CHOOSE_BILL = 1;

	private boolean isLoading = false;

	/**
	 * Sent as isfirstload; it is 1 for the initial load and set to 0 once the search button is
	 * used.
	 */
	private int isFirstLoad = 1;

	private String FuncType = "getctypeartotallist";

	/**
	 * Clients whose totals loadPrePrice still has to fetch.
	 */
	private List<BaseInfo> tempList = new ArrayList<BaseInfo>();

	private int tempTotalCount = 0;

	/**
	 * Size of mList when totals were last applied; -1 means no totals are current.
	 */
	private int tempListCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The coordinates and fromMain are read before super.onCreate, so they are already set
		// while the base activity sets itself up.
		longitude = getIntent().getStringExtra("longitude");
		latitude = getIntent().getStringExtra("latitude");
		fromMain = getIntent().getBooleanExtra("fromMain", true);
		super.onCreate(savedInstanceState);

		getActionBar().setTitle("选单:选择客户");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		isMulSelect = false;
		createHintText();
	}

	/**
	 * An empty tempList takes all of mList; if its size differs from mList's, it is replaced by
	 * the rows after its last element. Example: tempList holds rows 0–19 and a new page grows
	 * mList to 40, so position is 19 and tempList becomes rows 20–39. Equal sizes leave it
	 * unchanged.
	 */
	private void setTempList() {
		if (tempList.size() == 0) {
			tempList.addAll(mList);
		} else if (tempList.size() != mList.size()) {
			int position = mList.indexOf(tempList.get(tempList.size() - 1));
			Log.e("---", "--- position = " + position);
			tempList.clear();
			for (int i = position + 1; i < mList.size(); i++)
				tempList.add(mList.get(i));
		}
	}

	@Override
	protected void refreshListView() {
		// With the box ticked, resetting the count makes the next loadPrePrice fetch again instead
		// of reusing old totals.
		if (mcbxShowPre.isChecked()) {
			tempListCount = -1;
		}
		super.refreshListView();
	}

	private void loadPrePrice() {
		// 本地是否已经包含改数据，若包含则直接显示
		Log.e("--- ", "--- templistcount = " + tempListCount + ", mList size = " + mList.size());
		// Every row is already priced, so the totals are shown again without a request.
		if (tempListCount == mList.size()) {
			shouldShowPre(true);
		} else {
			setTempList();
			HttpUtils.httpGetArray(mContext,
					new String[] {"FuncType"},
					new String[] {FuncType}, -1,
					new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {

						@Override
						public void doHttpSucess(JSONArray result) {
							// Each returned row is matched to a client by typeid, storing artotal
							// as the standard and preartotal as the type; a row with no match is
							// skipped, and a JSON error skips only that row.
							for (int i = 0; i < result.length(); i++) {
								try {
									JSONObject jo = result.getJSONObject(i);
									String btypeid = jo.getString("typeid");
									BaseInfo bi = findBtype(btypeid);
									if (bi != null) {
										bi.setBaseStandard(jo
												.getString("artotal"));
										bi.setBaseType(jo
												.getString("preartotal"));
										bi.setShowPre(true);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							shouldShowPre(true);
							// Marks the current rows as priced so a later call can skip the
							// request.
							tempListCount = mList.size();
							mListView.loadComplete(tempTotalCount);
						}
					}, new HttpAsyncTaskBase.OnHttpProcessListener() {

						@Override
						public boolean doHttpProcess(
								List<NameValuePair> nameValuePairs) {
							JSONArray btypeids = new JSONArray();
							for (BaseInfo bi : tempList) {
								btypeids.put(bi.getBaseTypeid());
							}
							// Returns false when there are no client ids to send; otherwise the
							// ids go in the json parameter as {"btype": [...]}.
							if (btypeids.length() == 0)
								return false;
							else {
								JSONObject jo = new JSONObject();
								try {
									jo.put("btype", btypeids);
									nameValuePairs.add(new BasicNameValuePair(
											"json", jo.toString()));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								return true;
							}
						}
					}, new HttpAsyncTaskBase.OnHttpErroListener() {

						@Override
						public void doHttpError() {
							showToast("获取数据失败", Toast.LENGTH_SHORT);
							// On failure the box is unticked only when tempListCount is 0. A count
							// equal to mList's size is lowered by one, for example 20 to 19, so
							// the next call does not skip the request.
							if (mcbxShowPre.isChecked()  && tempListCount == 0)
								mcbxShowPre.setChecked(false);
							if(tempListCount == mList.size())
								tempListCount =  mList.size() - 1;
						}
					}, true);
		}
	}

	/**
	 * Sets the flag on every row and sets the base field shouldHideStandardAndType to its inverse,
	 * then calls loadComplete with the last total.
	 */
	private void shouldShowPre(boolean show) {
		for (BaseInfo bi : mList) {
			bi.setShowPre(show);
		}
		shouldHideStandardAndType = !show;
		mListView.loadComplete(tempTotalCount);
	}

	private BaseInfo findBtype(String btypeid) {
		for (BaseInfo b : mList) {
			if (b.getBaseTypeid().equals(btypeid)) {
				return b;
			}
		}
		return null;
	}

	@Override
	protected void buildBaseData(int offset) {
		getClientList(latitude, longitude, offset);
	}

	private void createHintText() {
		tvHint = (TextView) findViewById(R.id.tvHint);
		tvHint.setVisibility(View.VISIBLE);
		if (isFirstLoadData) {
			String hint = "当前定位"
					+ getServerConfigByInteger("ctypegpsrange")
					+ "米内的客户";
			Log.e("----", "config range = " + hint);
			tvHint.setText(hint);
		}
	}

	@SuppressLint("NewApi")
	private void getClientList(final String latitude, final String longitude,
			final int offset) {
		if (!ComFunc.isNetworkAvailable(mContext)) {
			showToast(R.string.network_error);
		} else {
			// 初次检索，清除需要预加载的纪律
			if (offset == 0) {
				tempListCount = -1;
				tempList.clear();
			}
			isLoading = true;
			HttpUtils.httpGetArray(mContext,
					new String[] {"FuncType" },
					new String[] {"getctypelist"}, -1,
					new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {

						@Override
						public void doHttpSucess(JSONArray result) {
							try {
								List<BaseInfo> infos = new ArrayList<BaseInfo>();
								for (int i = 0; i < result.length(); i++) {
									JSONObject jo = result.getJSONObject(i);
									BaseInfo bi = new BaseInfo();
									bi.setBaseFullName(jo.getString("fullname"));
									bi.setBaseUserCode(jo.getString("usercode"));
									bi.setBaseTypeid(jo.getString("typeid"));
									// Each row overwrites recordCount, so the last row's value is
									// kept; an empty page leaves the previous count.
									recordCount = jo.getInt("recordcount");
									String address = "地址：";
									address += jo.getString("address");
									bi.setBaseCustom1(address);
									infos.add(bi);
								}
								mList.addAll(infos);
								tempTotalCount = recordCount;
								mListView.loadComplete(recordCount);
								if (isFirstLoadData)
									isFirstLoadData = false;
								if (mcbxShowPre.isChecked()) {
									loadPrePrice();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast("解析数据出错，加载失败");
								mListView.loadComplete(recordCount);
							}
							isLoading = false;
						}
					}, new HttpAsyncTaskBase.OnHttpProcessListener() {

						@Override
						public boolean doHttpProcess(
								List<NameValuePair> nameValuePairs) {
							nameValuePairs.add(new BasicNameValuePair(
									"longitude", longitude));
							nameValuePairs.add(new BasicNameValuePair(
									"latitude", latitude));
							// querystr is the search box text, and pageindex is the offset given
							// by the caller.
							nameValuePairs.add(new BasicNameValuePair(
									"querystr", mtxtSearch.getText().toString()));
							nameValuePairs.add(new BasicNameValuePair(
									"pagesize",
									String.valueOf(countPerPage)));
							nameValuePairs.add(new BasicNameValuePair(
									"pageindex", String.valueOf(offset)));
							nameValuePairs.add(new BasicNameValuePair(
									"isfirstload", String.valueOf(isFirstLoad)));
							return true;
						}
					}, new HttpAsyncTaskBase.OnHttpErroListener() {

						@Override
						public void doHttpError() {
							mListView.loadComplete(recordCount);
							isLoading = false;
							showToast(R.string.connect_error);
						}
					}, false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		mtxtSearch.setHint("客户名称||客户编号");
		mcbxShowPre.setOnCheckedChangeListener(new OnCheckChanged());
		mbtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Ignored while a page is loading. Otherwise it starts over at page 0 with the
				// current search text, hides the range hint and closes the keyboard.
				if (!isLoading) {
					mList.clear();
					recordCount = 0;
					if (tvHint != null && tvHint.getVisibility() == View.VISIBLE) {
						tvHint.setVisibility(View.GONE);
					}
					isFirstLoad = 0;
					getClientList(latitude, longitude, 0);
					// 隐藏键盘
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(mtxtSearch.getWindowToken(), 0);
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(ChooseClientWithLocation.this,
					ChooseBillWithCtype.class);
				intent.putExtra("ctypeid", mList.get(position).getBaseTypeid());
				intent.putExtra("fullname", mList.get(position).getBaseFullName());
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				clickedIndex = position;
				// From the main screen the bill picker opens for a result; otherwise the intent
				// with the client's id, name and coordinates is returned to the caller and this
				// screen closes.
				if (fromMain) {
					startActivityForResult(intent, REQUEST_CHOOSE_BILL);
				} else {
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 编辑返回的客户
		if (data != null) {
			String updateaddress = data.getStringExtra("updateaddress");
			// The row's address is replaced only after a client was tapped and a non-empty address
			// came back.
			if (clickedIndex != -1 && !updateaddress.equals("")) {
				mList.get(clickedIndex).setBaseCustom1("地址：" + updateaddress);
				mAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "ChooseClientWithLocationp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "ChooseClientWithLocationp");
	}

	private class OnCheckChanged implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton view, boolean checked) {
			// Ticking fetches or reshows the totals; unticking only hides them and leaves the
			// fetched values on the rows.
			if (checked) {
				loadPrePrice();
			} else {
				shouldShowPre(false);
			}
		}
	}
}
