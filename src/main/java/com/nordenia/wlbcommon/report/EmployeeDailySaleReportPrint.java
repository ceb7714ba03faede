package com.nordenia.wlbcommon.report;

import java.util.ArrayList;
import java.util.Date;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.bills.BillPrint;
import com.nordenia.wlbmiddleware.bluetooth.TicketFormater;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.report.model.EachlineItem;
import com.nordenia.wlbmiddleware.report.model.EmployeeDailySaleReportModel;

/**
 * 员工日报打印。extra: data(ArrayList&lt;EachlineItem&gt;,日报显示的各行)、date(日报日期)
 */
public class EmployeeDailySaleReportPrint extends BillPrint {

	@SuppressWarnings("unchecked")
	@Override
	protected void displayBillData() {
		billtitle.setText(String.format("【%s】", getRString(R.string.report_dailysalereport)));
		TicketFormater formater = new TicketFormater(this);
		// The width is taken from the parent's charPerLine.
		formater.setTicketWidth(charPerLine);
		formater.addNormal(getRString(R.string.BillPrint_sub_fielddate) + "：" + getIntent().getStringExtra("date"));
		formater.addNormal(getRString(R.string.BillPrint_sub_operator) + WlbMiddlewareApplication.LOGINNAME);
		formater.CreateLine();
		for (EachlineItem line : (ArrayList<EachlineItem>) getIntent().getSerializableExtra("data")) {
			// Each displayed line holds up to two cells; an empty second cell is skipped rather
			// than printed.
			for (EmployeeDailySaleReportModel item : new EmployeeDailySaleReportModel[] { line.item1, line.item2 }) {
				if (item != null) {
					formater.addNormal(item.getName() + "：" + item.getValue());
				}
			}
		}
		formater.CreateLine();
		formater.addNormal(getRString(R.string.BillPrint_sub_printtime) + ComFunc.DateTimeToString(new Date()));
		// The result is only placed in billcontext here.
		billcontext.setText(formater.getResult());
	}
}
