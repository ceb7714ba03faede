/*
 * Builds the printable text of the bill identified by vchcode and shows it in billcontext. All
 * output goes through one TicketFormater sized to charPerLine, so the order of the calls is the
 * order of lines on the ticket. First come the header fields from dlyndx, then the name and total
 * of each bakdly row, then the sum of the totals. Operator and print time close the ticket.
 */
package com.nordenia.wlbcarsale.bills;

import android.database.Cursor;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcommon.bills.BillPrint;
import com.nordenia.wlbmiddleware.bluetooth.TicketFormater;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.ArrayList;
import java.util.Date;

/**
 * 收款单打印
 * 
 */
public class MakeCollectionsBillPrint extends BillPrint {

	@Override
	protected void displayBillData() {
		// The title is the bill type's name for vchtype, wrapped in the bracket characters.
		billtitle.setText(String.format("【%s】", getVchName(vchtype)));
		final TicketFormater formater = new TicketFormater(this);
		formater.setTicketWidth(charPerLine);
		// Left joins keep the header row even when its partner, department or employee has no
		// matching record. Only the row for this vchcode is mapped.
		db.queryForObject(
				new SQLiteTemplate.RowMapper<Cursor>() {
					@Override
					public Cursor mapRow(Cursor cursor, int index) {
						addField("date",
								getRString(R.string.BillPrint_sub_fielddate),
								cursor, formater);
						addField(
								"bfullname",
								getRString(R.string.BillPrint_sub_fieldbfullname),
								cursor, formater);
						addField(
								"dfullname",
								getRString(R.string.BillPrint_sub_fielddfullname),
								cursor, formater);
						addField(
								"efullname",
								getRString(R.string.BillPrint_sub_fieldefullname),
								cursor, formater);
						addField("summary",
								getRString(R.string.BillPrint_sub_fieldsummary),
								cursor, formater);
						addField("userdefined01", custom01, cursor, formater);
						addField("userdefined02", custom02, cursor, formater);
						addField("userdefined03", custom03, cursor, formater);
						// Removes the trailing empty row left after the header fields.
						formater.deleteLastEmptyRow();
						return cursor;
					}
				},
				"select a.date,b.fullname as bfullname,a.userdefined01,a.userdefined02,a.userdefined03,a.summary,"
						+ "e.fullname as dfullname,f.fullname as efullname "
						+ "from dlyndx a "
						+ "left join t_base_btype b on a.btypeid=b.typeid  "
						+ "left join t_base_department e on e.typeid=a.dtypeid "
						+ "left join t_base_employee f on f.typeid=a.etypeid "
						+ "where a.vchcode = ?",
				new String[] { String.valueOf(vchcode) });
		final ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		ArrayList<String> title = new ArrayList<String>();
		title.add(getRString(R.string.BillPrint_sub_name));
		title.add(getRString(R.string.BillPrint_sub_total));
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cur, int arg1) {
				ArrayList<String> item = new ArrayList<String>();
				// Because of the left join, the name can be null when a row's atypeid has no match
				// in t_base_atypecw.
				item.add(cur.getString(cur.getColumnIndex("fullname")));
				// The row total is formatted with QtyZeroToEmpty here, while the grand total below
				// uses TotalZeroToEmpty.
				item.add(ComFunc.QtyZeroToEmpty(cur.getDouble(cur
						.getColumnIndex("total"))));
				list.add(item);
				return cur;
			}
		}, "select b.fullname,a.total from bakdly a left join t_base_atypecw b on a.atypeid=b.typeid where a.vchcode = ?", new String[] { String.valueOf(vchcode) });
		// The detail table is added only after the query has filled the list, so rows appear in
		// the order the query returns them.
		formater.addBillDetail(list, title, new double[] { 0.4, 0.2, 0.2, 0.2 });
		// This sum query returns one row, so exactly one total line is added.
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			@Override
			public Cursor mapRow(Cursor cur, int arg1) {
				formater.addNormal(getRString(R.string.BillPrint_sub_totalAll)
						+ ComFunc.TotalZeroToEmpty(cur.getDouble(cur
								.getColumnIndex("total"))));
				return cur;
			}
		}, "select sum(total) as total from bakdly where vchcode = ?",
				new String[] { String.valueOf(vchcode) });
		formater.deleteLastEmptyRow();
		// Draws a separator line between the totals and the operator and print-time footer.
		formater.CreateLine();
		formater.addNormal(getRString(R.string.BillPrint_sub_operator)
				+ WlbMiddlewareApplication.LOGINNAME);
		formater.addNormal(getRString(R.string.BillPrint_sub_printtime)
				+ ComFunc.DateTimeToString(new Date()));
		formater.deleteLastEmptyRow();
		// The formatter's result is shown on screen only after every part has been added.
		billcontext.setText(formater.getResult());
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "MakeCollectionsBillPrintp");
	}

	@Override
	public void onPause() {
		super.onPause();

		StatService.onPageEnd(this, "MakeCollectionsBillPrintp");
	}
}
