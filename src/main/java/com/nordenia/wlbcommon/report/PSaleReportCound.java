package com.nordenia.wlbcommon.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;

/**
 * 销售统计条件:pageparam 1 商品销售,2 客户销售;日期(默认本月)、客户、商品、仓库
 */
public class PSaleReportCound extends ActivitySupport implements View.OnClickListener {

	/**
	 * 2 selects the customer view; any other value, default 1, selects the product view.
	 */
	private int pageparam;
	private TextView tvStartDate, tvEndDate, tvCtype, tvPtype, tvKtype;
	/**
	 * These stay empty until a picker returns, and the clear action resets them to empty.
	 */
	private String ctypeid = "", ptypeid = "", ktypeid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		pageparam = getIntent().getIntExtra("pageparam", 1);
		setContentView(R.layout.activity_psalereportcound);
		getActionBar().setTitle(pageparam == 2 ? R.string.report_csale : R.string.report_psale);
		tvStartDate = bind(R.id.textview_startdate);
		tvEndDate = bind(R.id.textview_enddate);
		tvCtype = bind(R.id.textview_cfullname);
		tvPtype = bind(R.id.textview_pfullname);
		tvKtype = bind(R.id.textview_kfullname);
		SelectDataInit();
	}

	private TextView bind(int id) {
		TextView view = (TextView) findViewById(id);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	protected void SetSelectDate() {
		setDateRange(tvStartDate, tvEndDate);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.textview_startdate) {
			// The currently displayed date is handed to the picker.
			SelectDateOnClick(1, false, tvStartDate.getText().toString());
		} else if (id == R.id.textview_enddate) {
			SelectDateOnClick(2, false, tvEndDate.getText().toString());
		} else if (id == R.id.textview_cfullname) {
			Ctype();
		} else if (id == R.id.textview_pfullname) {
			Ptype();
		} else if (id == R.id.textview_kfullname) {
			Ktype();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Unlike the other condition screens, the values are read through the extras Bundle.
			String typeid = data.getExtras().getString("typeid");
			String name = data.getExtras().getString("name");
			// Only these three request codes change conditions; other results just reach the
			// parent.
			if (requestCode == REQUEST_CTYPE) {
				ctypeid = typeid;
				tvCtype.setText(name);
			} else if (requestCode == REQUEST_PTYPE) {
				ptypeid = typeid;
				tvPtype.setText(name);
			} else if (requestCode == REQUEST_KTYPE) {
				ktypeid = typeid;
				tvKtype.setText(name);
			}
		}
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
			// Dates are not cleared.
			ctypeid = "";
			ptypeid = "";
			ktypeid = "";
			tvCtype.setText("");
			tvPtype.setText("");
			tvKtype.setText("");
		} else if (id == R.id.actionbutton_search) {
			search();
		}
		return super.onOptionsItemSelected(item);
	}

	private void search() {
		String begindate = tvStartDate.getText().toString();
		String enddate = tvEndDate.getText().toString();
		// The comparison is on strings, so it follows date order only when both texts share one
		// zero-padded, year-first format; equal dates pass.
		if (begindate.compareTo(enddate) > 0) {
			// The report is not opened, and the user stays on this screen.
			showToast(R.string.PSaleReportCound_msg_dateerror);
			return;
		}
		Intent intent = new Intent(mContext, PSaleReportActivity.class);
		// Passed on so the report uses the same grouping and title.
		intent.putExtra("pageparam", pageparam);
		intent.putExtra("begindate", begindate);
		intent.putExtra("enddate", enddate);
		intent.putExtra("ctypeid", ctypeid);
		intent.putExtra("ptypeid", ptypeid);
		intent.putExtra("ktypeid", ktypeid);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the same page name as onPause so the analytics calls can be paired.
		StatService.onPageStart(this, "PSaleReportCoundp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "PSaleReportCoundp");
	}
}
