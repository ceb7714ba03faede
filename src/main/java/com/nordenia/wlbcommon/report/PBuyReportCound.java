package com.nordenia.wlbcommon.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;

/**
 * 进货报表条件:日期(默认本月)、供应商、商品、仓库;明细、按商品汇总、按供应商汇总三个按钮由子类决定打开的报表
 */
public abstract class PBuyReportCound extends ActivitySupport implements View.OnClickListener {

	private TextView tvStartDate, tvEndDate, tvBtype, tvPtype, tvKtype;
	/**
	 * These start empty and change only when a picker returns RESULT_OK.
	 */
	private String btypeid = "", ptypeid = "", ktypeid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_pbuyreportcound);
		setTitle(R.string.report_buy);
		tvStartDate = bind(R.id.textview_startdate);
		tvEndDate = bind(R.id.textview_enddate);
		tvBtype = bind(R.id.textview_bfullname);
		tvPtype = bind(R.id.textview_pfullname);
		tvKtype = bind(R.id.textview_kfullname);
		// The buttons are bound only for their click listener; the returned view is not kept.
		bind(R.id.btn_buydetail);
		bind(R.id.btn_gatherp);
		bind(R.id.btn_gatherv);
		SelectDataInit();
	}

	private TextView bind(int id) {
		TextView view = (TextView) findViewById(id);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	protected void SetSelectDate() {
		// Only the TextViews are filled; the dates are read back from them when needed.
		setDateRange(tvStartDate, tvEndDate);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.textview_startdate) {
			// Dates are read from the TextViews at click time.
			SelectDateOnClick(1, false, tvStartDate.getText().toString());
		} else if (id == R.id.textview_enddate) {
			SelectDateOnClick(2, false, tvEndDate.getText().toString());
		} else if (id == R.id.textview_bfullname) {
			Btype();
		} else if (id == R.id.textview_pfullname) {
			Ptype();
		} else if (id == R.id.textview_kfullname) {
			Ktype();
		} else if (id == R.id.btn_buydetail) {
			DetailsClick();
		} else if (id == R.id.btn_gatherp) {
			GatheClickP();
		} else if (id == R.id.btn_gatherv) {
			GatheClickV();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Both extras are read once, before the request code decides which condition they
			// fill.
			String typeid = data.getStringExtra("typeid");
			String name = data.getStringExtra("name");
			if (requestCode == REQUEST_BTYPE) {
				btypeid = typeid;
				tvBtype.setText(name);
			} else if (requestCode == REQUEST_PTYPE) {
				ptypeid = typeid;
				tvPtype.setText(name);
			} else if (requestCode == REQUEST_KTYPE) {
				ktypeid = typeid;
				tvKtype.setText(name);
			}
		}
		// The parent is called for every result, matched or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 进货明细 */
	protected abstract void DetailsClick();

	/** 按商品汇总 */
	protected abstract void GatheClickP();

	/** 按供应商汇总 */
	protected abstract void GatheClickV();

	/** 以当前条件打开报表 */
	protected void toReportActivity(Class<?> cls) {
		Intent intent = new Intent(mContext, cls);
		// Dates go out as the displayed text, and ids go out as empty strings when nothing was
		// picked.
		intent.putExtra("begindate", tvStartDate.getText().toString());
		intent.putExtra("enddate", tvEndDate.getText().toString());
		intent.putExtra("btypeid", btypeid);
		intent.putExtra("ptypeid", ptypeid);
		intent.putExtra("ktypeid", ktypeid);
		startActivity(intent);
	}
}
