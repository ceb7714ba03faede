/*
 * Fragment that shows a product's name, specification and stock in a chosen unit, with a button to
 * browse the product's pictures. updateView receives the product as a JSONObject, fills the text
 * fields, starts a network request for the current quantity and builds the unit spinner from the
 * product's unit names. The quantity reply and any spinner selection both send a message to
 * handleStock. handleStock divides the base quantity by the rate of the unit saved in preferences.
 * The unit choice is stored as a 1-based string, which setAdapter and getUnitrate both read back.
 */
package com.nordenia.wlbcommon.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.oa.ImageBrowseActivity;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragmentBaseInfo extends BaseFragment implements
		View.OnClickListener,AdapterView.OnItemSelectedListener {

	/**
	 * Shared instance, made anew while the kept one is added to another screen; the context from
	 * getInstance is kept until the fragment is attached, then it is the activity's.
	 */
	private static SearchFragmentBaseInfo f;
	private EditText et_projectname, et_projectstandard, et_projectstock;
	private Button btn_projectsearchunitbycode;
	private Spinner spinner_projectunit;
	SharePreferenceUtil util;
	View v;


	private double stockqty=0;
	private String ptypeid="";
	private double unitrate=1;
	/**
	 * Reached both after the quantity arrives and after the unit changes, so whichever happens
	 * last sets the shown figure. For example, a base quantity of 120 with a unit rate of 12 shows
	 * 10.
	 */
	private Handler handleStock=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// An empty first item marks the placeholder list used when no product is loaded; in
			// that case the stock field is left as it is.
			if(!spinner_projectunit.getItemAtPosition(0).equals("")){
				unitrate=getUnitrate(ptypeid);
				// a unit without a rate has no stock to show
				et_projectstock.setText(unitrate == 0 ? "" : ComFunc.keep4digits(stockqty/unitrate));
			}
		}
	};
	public SearchFragmentBaseInfo() {
		super();
	}

	private Context mContext;

 int currentPosition=-1 ;
 ArrayAdapter<String> adapter;

	public SearchFragmentBaseInfo(Context context) {
		mContext = context;
	}

	/**
	 * 采用单例模式获取实例
	 * 
	 * @param context
	 * @return
	 */
	public static SearchFragmentBaseInfo getInstance(Context context) {

		if (f == null || f.isAdded()) {
			f = new SearchFragmentBaseInfo(context);
		}
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// Preferences and the activity context are set here, before onCreateView, and util is read
		// later by setAdapter, getUnitrate and onItemSelected.
		util = new SharePreferenceUtil(activity, WlbMiddlewareApplication.SAVE_FILENAME);
		mContext = activity;
		SQLiteTemplate.getDBInstance();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

			v = inflater.inflate(R.layout.wlb_layout_search_baseinfo, null);
			// 商品名
			et_projectname = (EditText) v.findViewById(R.id.et_projectname);
			// 规格
			et_projectstandard = (EditText) v.findViewById(R.id.et_projectstandard);
			// 库存量
			et_projectstock = (EditText) v.findViewById(R.id.et_projectstock);
			// 单位
			spinner_projectunit = (Spinner) v.findViewById(R.id.spinner_projectunit);
			spinner_projectunit.setOnItemSelectedListener(this);
			// 多单位查询按钮
			btn_projectsearchunitbycode = (Button) v.findViewById(R.id.btn_projectsearchunitbycode);

			// The picture button starts disabled and is enabled only once a product has filled the
			// spinner, either below from a kept adapter or in updateView.
			btn_projectsearchunitbycode.setEnabled(false);
			btn_projectsearchunitbycode.setOnClickListener(this);

			// When the view is recreated, a spinner adapter and position kept from the earlier
			// view are put back. onDetach clears the adapter, so a fragment that was detached does
			// not restore it.
			if(currentPosition!=-1&&adapter!=null) {
				spinner_projectunit.setClickable(true);
				spinner_projectunit.setAdapter(adapter);
				spinner_projectunit.setSelection(currentPosition);// 默认选择的位置
				btn_projectsearchunitbycode.setEnabled(true);
			}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onDetach() {
		adapter=null;
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void setAdapter(String[] list) {
		// An empty array leaves the spinner untouched. The saved unit is 1-based, so a stored "2"
		// selects index 1.
		if (list.length > 0) {
			spinner_projectunit.setClickable(true);
			adapter = new ArrayAdapter<String>(getActivity(),
					R.layout.item_spinner_common, list);
			adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
			spinner_projectunit.setAdapter(adapter);
			spinner_projectunit.setSelection(Integer.parseInt(util.getunit()) - 1);// 默认选择的位置
		}
	}

	/**
	 * Looks up the product's rate for the saved unit. The field is reset to 1 first, so a product
	 * with no row in t_base_ptype gives 1. For example, saved unit "2" with a unitrate1 of 6 gives
	 * 6. The result is both stored in unitrate and returned.
	 */
	private double getUnitrate(String key) {

		SQLiteTemplate db = SQLiteTemplate.getDBInstance();
		unitrate=1;

	db.queryForList(new SQLiteTemplate.RowMapper<Double>(){

			@Override
			public Double mapRow(Cursor cursor, int index) {
				// Unit "1" is the base unit with a rate of 1, "2" uses unitrate1, and "3" uses
				// unitrate2. Any other value, or no matching row, leaves the rate at 1.
				if (util.getunit().equals("1")) {

					unitrate=1;

				} else if (util.getunit().equals("2")) {
					unitrate=cursor.getDouble(cursor.getColumnIndex("unitrate1"));

				} else if (util.getunit().equals("3")) {
					unitrate = cursor.getDouble(cursor.getColumnIndex("unitrate2"));
				}

				return unitrate;
			}


	}
	,
	"select unitrate1,unitrate2 from t_base_ptype  where typeid= ?",new String[]{key});
		return unitrate;
	}

	private void getQtyFromNet(String qtytypeid, String qtybarcode) {
		HttpUtils.httpGetObject(getActivity(),
				new String[] { "FuncType" }, new String[] { "GetCurrentQty" },
				-1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							// Only the base quantity is stored here; conversion to the selected
							// unit is left to handleStock.
							stockqty=result.getDouble("qty");
							handleStock.sendEmptyMessage(0);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {

						nameValuePairs.add(new BasicNameValuePair(
								"typeid", qtytypeid));
						nameValuePairs.add(new BasicNameValuePair(
								"barcode", qtybarcode));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {
						// A failed request only shows a toast, and the stock field keeps its
						// previous text.
						ToastUtil.showMessage(getActivity(),
								R.string.connect_error);
					}
				}, false);
	}

	private void getData() {
		// Requests the picture list for the current product, reading typeid from data when the
		// request parameters are built.
		HttpUtils.httpGetObject(mContext,
				new String[] { "FuncType" }, new String[] { "GetPTypePic" },
				R.string.load_more, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {

					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							// count is compared as a string, so only the exact text "0" counts as
							// having no pictures.
							if (result.getString("count").equals("0")) {
								ToastUtil.showMessage(mContext,  "该商品没有图片");
							} else {
								StringBuilder picnames=new StringBuilder();
								int piclength=0;

								// URL1 and URL2 are each followed by a comma and URL3 is not, so
								// URL1 and URL2 alone give "a,b," with a piclength of 2; piclength
								// counts only the keys present.
								if (result.has("URL1")) {
									piclength++;
									picnames.append(result.getString("URL1")+",");
								}
								if (result.has("URL2")) {
									piclength++;
									picnames.append(result.getString("URL2")+",");
								}
								if (result.has("URL3")) {

									piclength++;
									picnames.append(result.getString("URL3"));
								}

								Intent intentToPic=new Intent(getActivity(),ImageBrowseActivity.class);
								intentToPic.putExtra("picpath", "Pics/PTypeImages/");

								intentToPic.putExtra("picname", picnames.toString());
								intentToPic.putExtra("piclength", piclength);

								startActivity(intentToPic);

							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						try {
							nameValuePairs
									.add(new BasicNameValuePair("PTypeID", data
											.getString("typeid")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {
						ToastUtil.showMessage(mContext, R.string.connect_error);
					}
				}, false);
	}

	@Override
	public void onClick(View v) {
		// The button does nothing until updateView has stored a non-empty product in data.
		if (data.length() > 0) {
			btn_projectsearchunitbycode.setEnabled(true);
			getData();
		}

	}

	private void resetData() {
		et_projectname.setText("");
		et_projectstandard.setText("");
		et_projectstock.setText("");
	}
	@Override
	public void updateView(Object obj) {

		String[] unitItem;
		// A third unit slot is made only when more than two units are configured.
		if (WlbMiddlewareApplication.unitCount > 2) {
			unitItem = new String[3];
		} else {
			unitItem = new String[2];
		}
		data=(JSONObject) obj;
		try {
			if (data.length()>0) {
				et_projectname.setText(data.getString("fullname"));
				et_projectstandard.setText(data.getString("standard"));
				// handleStock later uses ptypeid, set just below, to look up the unit rate once
				// the quantity reply arrives.
				getQtyFromNet(data.getString("typeid"), data.getString("barcode"));
				ptypeid=data.getString("typeid");
				// Empty unit names are replaced with placeholder labels, so a loaded product's
				// spinner has no blank entries.
				unitItem[0]=data.getString("unit1").equals("")? "未设置基本单位" : data.getString("unit1");
				unitItem[1]=data.getString("unit2").equals("") ? "未设置辅助单位" : data.getString("unit2");
				if (WlbMiddlewareApplication.unitCount > 2) {
					unitItem[2]=data.getString("unit3").equals("") ? "未设置辅助单位2" : data.getString("unit3");
				}
				setAdapter(unitItem);
				btn_projectsearchunitbycode.setEnabled(true);
			} else {
				// With no product, the fields are cleared and the spinner gets all-empty items,
				// which handleStock treats as nothing to convert.
				resetData();
				if (WlbMiddlewareApplication.unitCount > 2) {
					setAdapter(new String[] { "", "", "" });
				}else {
					setAdapter(new String[] { "", "" });

				}

				spinner_projectunit.setClickable(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// The position is kept so a recreated view can restore it, and it is saved 1-based:
		// position 2 is stored as "3", which getUnitrate maps to unitrate2.
		currentPosition=position;
		spinner_projectunit.setSelection(position);
		util.setunit(String.format("%s", position + 1));
		handleStock.sendEmptyMessage(0);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
