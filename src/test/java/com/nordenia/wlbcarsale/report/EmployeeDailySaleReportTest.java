/*
 * Checks the operator's daily sales summary and its print ticket against bills written straight
 * into the local SQLite tables. setUp logs in, then writes each bill as a header row in dlyndx
 * (via ndx, which returns the new row id) and detail rows in bakdly that carry that id as vchcode.
 * The report counts only this operator's submitted bills of today. entries flattens the two-column
 * list back into "name value" strings, and footer finds the list's load-more control. Every test
 * starts its own stub server, and tearDown stops it.
 */
package com.nordenia.wlbcarsale.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcommon.report.EmployeeDailySaleReportPrint;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.report.model.EachlineItem;
import com.nordenia.wlbmiddleware.report.model.EmployeeDailySaleReportModel;

@RunWith(RobolectricTestRunner.class)
public class EmployeeDailySaleReportTest {
	private ErpServer server;
	private SQLiteTemplate db;

	@Before
	public void setUp() throws Exception {
		server = AppTestEnv.startServer();
		// Logging in as "00000" makes that login id the operator whose bills count; the helpers
		// below write through the returned local database.
		db = AppTestEnv.login(server, "00000");
		// today's submitted bills of the operator: two sales, a return (its account only in returns), a collection
		sale(11, "00000", 1, "00001", 20, 30);
		sale(11, "00000", 1, "00002", 10, 12.5);
		sale(45, "00000", 1, "00003", 5, 5);
		collection("00001", 100);
		// not counted: a draft, another operator's sale
		sale(11, "00000", 0, "00001", 999, 999);
		sale(11, "00001", 1, "00001", 999, 999);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void figuresComeFromTheOperatorsSubmittedBillsOfTheDay() throws Exception {
		EmployeeDailySaleReport report = Robolectric.setupActivity(EmployeeDailySaleReport.class);
		// The figures come from setUp: sales 30 + 12.5 = 42.50, returns 5, receipts 20 + 10 + the
		// 100 collection = 130, payments are the 5 paid on the return. Per account: account 00001
		// gets 20 + 100 = 120, account 00002 gets 10, and account 00003 gets -5 because the return
		// pays out.
		assertEquals("[销售笔数 2笔, 销售金额 ￥42.50, 退货笔数 1笔, 退货金额 ￥5.00, 优惠金额 ￥0.00, 收款金额 ￥130.00,"
				+ " 付款金额 ￥5.00, 现金 ￥120.00, 工商银行 ￥10.00, 建设银行 ￥-5.00]", entries(report).toString());

		// The print action only starts the ticket screen, so the test takes the queued intent and
		// builds that activity from it.
		shadowOf(report).clickMenuItem(R.id.actionbutton_toprint);
		Intent intent = shadowOf(report).getNextStartedActivity();
		EmployeeDailySaleReportPrint print = Robolectric.buildActivity(EmployeeDailySaleReportPrint.class, intent)
				.setup().get();
		String ticket = ((TextView) print.findViewById(com.nordenia.wlbcommon.R.id.billcontext)).getText().toString();
		// The ticket must open with today's date and the operator's name, each on its own line.
		assertTrue(ticket, ticket.startsWith("日期：" + ComFunc.DateToString(new Date()) + "\n操作员：管理员\n"));
		assertTrue(ticket, ticket.contains("\n销售笔数：2笔\n销售金额：￥42.50\n"));
		assertTrue(ticket, ticket.contains("\n建设银行：￥-5.00\n"));
	}

	/** 15 accounts: 14 on the first page, the last one (after a return-only account) on the next. */
	@Test
	public void loadMoreBringsTheAccountsAfterTheFirstPage() throws Exception {
		// Twelve new accounts, A10 to A21, each get a collection of i yuan, so each account's line
		// reads ￥i.00.
		for (int i = 10; i < 22; i++) {
			db.getDatabase().execSQL("insert into t_base_atypecw(typeid, usercode, fullname) values(?, ?, ?)",
					new Object[] { "A" + i, "20" + i, "账户" + i });
			collection("A" + i, i);
		}
		EmployeeDailySaleReport report = Robolectric.setupActivity(EmployeeDailySaleReport.class);
		// 21 entries are the 7 fixed totals plus the 14 accounts of the first page.
		assertEquals(21, entries(report).size());
		View footer = footer(report);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// Clicking the footer loads the next page; afterwards 22 entries are the 7 totals plus 15
		// accounts.
		footer.performClick();
		List<String> entries = entries(report);
		assertEquals(22, entries.size());
		assertEquals("[账户20 ￥20.00, 账户21 ￥21.00]", entries.subList(20, 22).toString());
		// The footer is hidden once a page brings fewer accounts than asked, so there is nothing
		// more to load.
		assertEquals(View.GONE, footer.getVisibility());
	}

	/**
	 * Rows that are not EachlineItem, such as the load-more footer, are skipped.
	 */
	private static List<String> entries(EmployeeDailySaleReport report) {
		ListAdapter adapter = ((ListView) report.findViewById(R.id.lv_dailysalereport)).getAdapter();
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof EachlineItem) {
				EachlineItem line = (EachlineItem) adapter.getItem(i);
				// Each list row holds two figures side by side; item2 is null when a row has only
				// one, so that slot is skipped.
				for (EmployeeDailySaleReportModel item : new EmployeeDailySaleReportModel[] { line.item1, line.item2 }) {
					if (item != null) {
						entries.add(item.getName() + " " + item.getValue());
					}
				}
			}
		}
		return entries;
	}

	private static View footer(EmployeeDailySaleReport report) {
		ListView list = (ListView) report.findViewById(R.id.lv_dailysalereport);
		// The footer is the last item of the adapter, so its view is built directly from that
		// position.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.xlistview_footer_content);
	}

	/** A sale or return as the bill screen saves it: paid accounttotal into account, one row of amount. */
	private void sale(int vchtype, String loginid, int submitcount, String account, double paid, double amount) {
		// The header's total is the line amount, and its account and accounttotal record what was
		// paid into which account.
		int vchcode = ndx(vchtype, loginid, submitcount, account, paid, amount);
		ContentValues row = new ContentValues();
		row.put("vchcode", vchcode);
		row.put("ptypeid", "0000100001");
		row.put("qty", 1);
		row.put("price", amount);
		row.put("discountprice", amount);
		row.put("total", amount);
		row.put("discounttotal", amount);
		row.put("tax_total", amount);
		db.insert("bakdly", row);
	}

	private void collection(String atypeid, double amount) {
		ContentValues row = new ContentValues();
		// A collection has no account on its header; the account goes on its detail row as
		// atypeid, and the amount is both the header total and the row total.
		row.put("vchcode", ndx(4, "00000", 1, "", 0, amount));
		row.put("atypeid", atypeid);
		row.put("total", amount);
		db.insert("bakdly", row);
	}

	private int ndx(int vchtype, String loginid, int submitcount, String account, double paid, double total) {
		ContentValues ndx = new ContentValues();
		ndx.put("vchtype", vchtype);
		ndx.put("date", ComFunc.DateToString(new Date()));
		ndx.put("btypeid", "0000100001");
		ndx.put("loginid", loginid);
		ndx.put("total", total);
		ndx.put("account", account);
		ndx.put("accounttotal", paid);
		ndx.put("submitcount", submitcount);
		// The returned row id becomes the vchcode that links detail rows in bakdly to this header.
		return (int) db.insert("dlyndx", ndx);
	}
}
