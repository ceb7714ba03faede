package com.nordenia.wlbcommon.report;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.bills.BillFactory;

/**
 * 单据查询条件:extra pageparam 0 草稿,1 处理中。单据类型(intlist/strlist平行,billtypeArray为选项;
 * vchtype 0为全部)、日期(默认本月)、往来单位、仓库、单据编号、备注;查询由子类的onSelectClickListener打开列表
 */
public abstract class DraftReportCound extends ActivitySupport implements View.OnClickListener {

	/**
	 * Chooses the draft or in-process title; read from the pageparam extra, default 0.
	 */
	protected int pageparam;
	/**
	 * Parallel lists filled in onCreate: position i in intlist is the code whose display name is
	 * at position i in strlist.
	 */
	protected List<Integer> intlist = new ArrayList<Integer>();
	protected List<String> strlist = new ArrayList<String>();
	protected String[] billtypeArray;
	protected int vchtype = 0;
	protected String startDate, endDate, btypeid = "", ktypeid = "", billnumber, memo;
	protected EditText edtBillNumber, edtMemo;
	private TextView tvStartDate, tvEndDate, tvBilltype, tvBtype, tvKtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		pageparam = getIntent().getIntExtra("pageparam", 0);
		setContentView(R.layout.activity_draftreportcound);
		setTitle(pageparam == 0 ? R.string.menu_detail_search_draft : R.string.menu_detail_search_process);
		tvStartDate = bind(R.id.textview_startdate);
		tvEndDate = bind(R.id.textview_enddate);
		tvBilltype = bind(R.id.textview_billtype);
		tvBtype = bind(R.id.textview_bfullname);
		tvKtype = bind(R.id.textview_kfullname);
		edtBillNumber = (EditText) findViewById(R.id.edit_billnumber);
		edtMemo = (EditText) findViewById(R.id.edit_memo);
		// Each code's display name comes from BillFactory, in this order.
		int[] types = { 151, 11, 45, 21 };
		for (int type : types) {
			intlist.add(type);
			strlist.add(BillFactory.getVchName(this, type));
		}
		billtypeArray = strlist.toArray(new String[strlist.size()]);
		SelectDataInit();
	}

	private TextView bind(int id) {
		TextView view = (TextView) findViewById(id);
		// The activity itself handles every click and dispatches on the view id in onClick.
		view.setOnClickListener(this);
		return view;
	}

	@Override
	protected void SetSelectDate() {
		setDateRange(tvStartDate, tvEndDate);
		// The displayed range is copied into the fields that onClick later passes to the date
		// picker.
		startDate = tvStartDate.getText().toString();
		endDate = tvEndDate.getText().toString();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.textview_startdate) {
			// Passes the stored startDate, not the TextView's current text.
			SelectDateOnClick(1, false, startDate);
		} else if (id == R.id.textview_enddate) {
			SelectDateOnClick(2, false, endDate);
		} else if (id == R.id.textview_billtype) {
			new AlertDialog.Builder(this).setTitle(R.string.billtype)
					.setItems(billtypeArray, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Using the same index into both arrays keeps the stored code and the
							// shown label in step.
							vchtype = intlist.get(which);
							tvBilltype.setText(billtypeArray[which]);
						}
					}).show();
		} else if (id == R.id.textview_bfullname) {
			Ctype();
		} else if (id == R.id.textview_kfullname) {
			Ktype();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the conditions unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CTYPE) {
				// The Ctype picker's result is stored in btypeid and shown in tvBtype.
				btypeid = data.getStringExtra("typeid");
				tvBtype.setText(data.getStringExtra("name"));
			} else if (requestCode == REQUEST_KTYPE) {
				ktypeid = data.getStringExtra("typeid");
				tvKtype.setText(data.getStringExtra("name"));
			}
		}
		// The parent is still called for every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(mContext).inflate(R.menu.menu_billsearch, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.actionbutton_clearsearchcondition) {
			// Dates are kept; only the type, unit, warehouse and text conditions are reset. The
			// billnumber and memo fields are not touched here.
			vchtype = 0;
			btypeid = "";
			ktypeid = "";
			tvBilltype.setText("");
			tvBtype.setText("");
			tvKtype.setText("");
			edtBillNumber.setText("");
			edtMemo.setText("");
		} else if (id == R.id.actionbutton_search) {
			onSelectClickListener();
		}
		return super.onOptionsItemSelected(item);
	}

	/** 查询:读取单据编号、备注后打开列表 */
	protected abstract void onSelectClickListener();
}
