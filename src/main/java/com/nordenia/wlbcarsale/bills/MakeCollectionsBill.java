/*
 * Runs a bill screen whose detail rows are accounts, each carrying a total, by filling in the
 * hooks inherited from AllBillParent. Rows reach listItem from JSON in displayDetailData or from a
 * cursor in displaySelfBillDetail. RefreshTotal sums them, checkDetailData rejects any zero row,
 * and insertDatabaseRowData writes each row to bakdly. The advance-receivable checkbox is saved as
 * the header's isar value and restored from a cursor or from JSON. Printing goes to
 * MakeCollectionsBillPrint.
 */
package com.nordenia.wlbcarsale.bills;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcommon.bills.AllBillParent;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeCollectionsBill extends AllBillParent {
	/**
	 * Found in setSelfVisible, so both fields stay null until that method has run, and every later
	 * use of chk_advancereceivable relies on it.
	 */
	LinearLayout include_receivabletitle;
	CheckBox chk_advancereceivable;

	@Override
	protected int getResource() {
		return R.layout.bill_detail_atype;
	}

	@Override
	protected String[] getFrom() {
		// Keys pair by position with the view ids in getTo: fullname, usercode and total go to the
		// three text views in that order, so the two arrays must stay the same length and order.
		return new String[] { "fullname", "usercode", "total" };
	}

	@Override
	protected int[] getTo() {
		return new int[] { R.id.textview_afullname, R.id.textview_ausercode,
				R.id.textview_subtotal };
	}

	@Override
	protected void addDetail() {

		CashorBankAtype(vchtype);
	}

	@Override
	protected void setSelfVisible() {
		// This bill has no date, no kfullname rows and no gather checkbox, so all four are hidden.
		ll_date.setVisibility(View.GONE);
		ll_kfullname2.setVisibility(View.GONE);
		ll_kfullname.setVisibility(View.GONE);
		checkbox_gather.setVisibility(View.GONE);
		include_receivabletitle = (LinearLayout) findViewById(R.id.include_receivabletitle);
		chk_advancereceivable = (CheckBox) include_receivabletitle
				.findViewById(R.id.chk_advancereceivable);
		chk_advancereceivable
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// Toggling the checkbox counts as an edit of the bill, just like changing
						// a row.
						isChanged = true;

					}
				});
		include_receivabletitle.setVisibility(View.VISIBLE);
	}

	@Override
	protected void displayDetailData(JSONArray detail) throws JSONException {

		// The list is cleared first, so a redisplay replaces the rows instead of appending to
		// them.
		listItem.clear();

		for (int i = 0; i < detail.length(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			JSONObject item = detail.getJSONObject(i);
			map.put("price", ComFunc.PriceZeroToEmpty(item.getDouble("price")));
			map.put("qty", ComFunc.QtyZeroToEmpty(item.getDouble("qty")));
			// Total is stored as the formatted string, not a number, so RefreshTotal,
			// checkDetailData and insertDatabaseRowData each parse it back with StringToDouble.
			map.put("total", ComFunc.TotalZeroToEmpty(item.getDouble("total")));
			map.put("typeid", item.getString("atypeid"));
			map.put("fullname", item.getString("afullname"));
			map.put("usercode", item.getString("ausercode"));
			// The discount, unit and rate keys get fixed zero or empty values; only price, qty,
			// total, the account id, name, code and comment come from the JSON item.
			map.put("discount", 0.0);
			map.put("discountprice", 0.0);
			map.put("discounttotal", 0.0);
			map.put("unit", 0);
			map.put("unit1", "");
			map.put("unit2", "");
			map.put("unit3", "");
			map.put("unitrate", 0.0);
			map.put("unitrate2", 0.0);
			map.put("comment", item.getString("comment"));
			listItem.add(map);
		}
		refreshListView();
	}

	@Override
	protected void setSelfDefaultData() {
		inktypeid = "";
		// A non-empty btypeid is kept only if hasCtypeLimit accepts it, and its name is then
		// loaded from t_base_btype. Otherwise it is cleared. An empty btypeid skips the check.
		if (btypeid.compareTo("") != 0)
			if (CommonUtil.hasCtypeLimit(db, btypeid,
					getServerConfigByBoolean(getString(R.string.basic_kehu)))) {
				textview_bfullname.setText(db.getStringFromSQL(
						"select fullname from t_base_btype where typeid = ?",
						new String[] { btypeid }));
			} else {
				btypeid = "";
			}

		outktypeid = "";
		// A non-empty id or name passed in the Intent replaces the current value. This runs after
		// the hasCtypeLimit check, so an id from the Intent is not passed through it. A missing or
		// empty extra leaves the value as it is.
		if (getIntent().getStringExtra("btypeidbyctypemanage") != null
				&& !getIntent().getStringExtra("btypeidbyctypemanage").equals(
						""))
			btypeid = getIntent().getStringExtra("btypeidbyctypemanage");
		if (getIntent().getStringExtra("bfullnamebyctypemanage") != null
				&& !getIntent().getStringExtra("bfullnamebyctypemanage")
						.equals(""))
			textview_bfullname.setText(getIntent().getStringExtra(
					"bfullnamebyctypemanage"));

	}

	@Override
	protected void insertDatabaseRowData(SQLiteDatabase db,
			HashMap<String, Object> map, boolean isTemplet) {
		// Only vchcode, atypeid, total and comment carry data. Every goods, discount and tax
		// column is written as zero and ptypeid as empty.
		ContentValues values = new ContentValues();
		values.put("vchcode", vchcode);
		values.put("ptypeid", "");
		values.put("atypeid", map.get("typeid").toString());
		values.put("qty", 0);
		values.put("price", 0);
		values.put("discount", 0);
		values.put("total", ComFunc.StringToDouble(map.get("total").toString()));
		values.put("unit", 0);
		values.put("comment", map.get("comment").toString());
		values.put("discountprice", 0);
		values.put("discounttotal", 0);
		values.put("tax", 0);
		values.put("tax_total", 0);
		values.put("taxtotal", 0);
		values.put("taxprice", 0);
		db.insert("bakdly", null, values);

	}

	@Override
	public void calcDisplayField(HashMap<String, Object> map) {

	}

	@Override
	public void RefreshTotal() {
		// For example, rows with totals "100" and "50.5" give 150.5, and the sub-total label is
		// shown. A zero sum formats to an empty string, which clears both the label and the value.
		double dTotal = 0;
		for (HashMap<String, Object> item : listItem) {
			dTotal += ComFunc.StringToDouble(item.get("total").toString());
		}
		String str = ComFunc.TotalZeroToEmpty(dTotal);
		if (!str.equals("")) {
			textview_totalallshow
					.setText(getRString(R.string.BillParent_sub_totalall));
		} else {
			textview_totalallshow.setText("");
		}
		textview_totalall.setText(str);

	}

	@Override
	protected void setListenBluetooth() {
	}

	@Override
	protected void displaySelfBillDetail(Cursor cur,
			HashMap<String, Object> map) {
		// The cursor supplies the account id, name and code under the same keys that
		// displayDetailData uses.
		map.put("typeid", cur.getString(cur.getColumnIndex("atypeid")));
		map.put("fullname", cur.getString(cur.getColumnIndex("afullname")));
		map.put("usercode", cur.getString(cur.getColumnIndex("ausercode")));
	}

	@Override
	protected boolean checkDetailData() {

		// An empty list fails with the choose-account message. Otherwise the first row with a zero
		// total stops the check. For example, if the second row is zero, the toast is formatted
		// with number 2 and the method returns false.
		if (listItem.size() != 0) {
			int number = 1;
			for (HashMap<String, Object> item : listItem) {
				if (ComFunc.StringToDouble(item.get("total").toString()) == 0) {
					showToast(String.format(
							getRString(R.string.MakeCollectionsBill_sub_emptytotal),
							number));
					return false;
				}
				number++;
			}
			return true;
		} else {
			ToastUtil.showMessage(mContext,
					getRString(R.string.pleasechooseatype));
			return false;
		}
	}

	@Override
	protected void insertDataBaseNdxData(ContentValues values) {
		// The checkbox state is stored in the header row as isar.
		values.put("isar", chk_advancereceivable.isChecked());
	}

	@Override
	protected void displaySelfBillTitle(Cursor cur) {
		// A stored 1 checks the box; any other integer leaves it unchecked.
		chk_advancereceivable.setChecked((cur.getInt(cur
				.getColumnIndex("isar")) == 1));
	}

	@Override
	protected void displayDifferentNdxData(JSONObject json) {
		try {
			// If isar is missing, the JSONException is caught and the checkbox keeps its current
			// state.
			chk_advancereceivable.setChecked((json.getInt("isar") == 1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void clearDifferentData() {
		chk_advancereceivable.setChecked(false);
	}

	@Override
	protected void setDifferentReadonly() {
		chk_advancereceivable.setEnabled(false);
	}

	@Override
	protected void loadPrint(Intent intent) {
		intent.setClass(mContext, MakeCollectionsBillPrint.class);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// In view mode a menu is inflated only when accessorypath is non-empty. In edit mode the
		// full menu is inflated and the attachment item is shown as showAttachmentMenu decides.
		// The method returns true in both cases.
		if (isView) {

			if (!TextUtils.isEmpty(accessorypath)) {
				MenuInflater inflater = new MenuInflater(
						getApplicationContext());
				inflater.inflate(R.menu.menu_billforview, menu);
			}

		} else {
			MenuInflater inflater = new MenuInflater(getApplicationContext());
			inflater.inflate(R.menu.menu_makecollectionsbill, menu);
			MenuItem it = menu
					.findItem(R.id.abtn_overflowmenu_attachment);
			it.setVisible(showAttachmentMenu());
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This page name must match the one passed to onPageEnd in onPause.
		StatService.onPageStart(this, "MakeCollectionsBillp");
	}

	@Override
	public void onPause() {
		super.onPause();

		StatService.onPageEnd(this, "MakeCollectionsBillp");
	}

}
