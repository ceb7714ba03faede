/*
 * Reuses the report list behaviour of ReportSaleListParentActivity to show one customer's sales
 * records. initParams sets the screen title and the getctypesalelist function type. addHeaderView
 * builds a header from the ReportSearchListModel that the customer search screen put in the
 * intent.
 */
package com.nordenia.wlbcarsale.report.ctype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.model.ReportSearchListModel;

public class CtypeSaleListActivity extends ReportSaleListParentActivity {
	ReportSearchListModel model;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initParams() {
		super.initParams();
		title = "客户销售流水";
		functype = "getctypesalelist";
	}
	
	@Override
	protected View addHeaderView() {
		// The model comes from the "ReportSearchListModel" extra. Without it, the setText calls
		// below throw NullPointerException.
		model = (ReportSearchListModel)getIntent().getSerializableExtra("ReportSearchListModel");
		RelativeLayout relativeLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.ctype_sale_list_header_layout, null);
		
		TextView tvname = (TextView)relativeLayout.findViewById(R.id.ctype_sale_header_tvname);
		TextView tvcycle= (TextView)relativeLayout.findViewById(R.id.ctype_sale_header_tvcycle);
		TextView tvqty  = (TextView)relativeLayout.findViewById(R.id.ctype_sale_header_tvqty);
		TextView tvtotal= (TextView)relativeLayout.findViewById(R.id.ctype_sale_header_tvtotal);
		TextView tvincome=(TextView) relativeLayout.findViewById(R.id.ctype_sale_header_tvincome);
		
		tvname.setText(model.getFullname());
		// jsonParam.date is parsed as an integer and passed to getCycle to build the cycle label.
		// A non-numeric value throws NumberFormatException.
		tvcycle.setText("周期：" + getCycle(Integer.valueOf(jsonParam.date)));
		tvqty.setText(model.getQty());
		tvincome.setText(model.getIncome());
		
		return relativeLayout;
	}
	
	@Override
	protected String generateJSONString() {
		return super.generateJSONString();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "CtypeSaleListActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "CtypeSaleListActivityp");
	}
	
}
