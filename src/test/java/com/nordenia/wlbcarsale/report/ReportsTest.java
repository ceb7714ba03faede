/*
 * Drives the report screens end to end against the stub server: a condition screen builds the
 * query, its search action starts a report activity, and the report loads its rows. Bills are
 * written into the server tables billndx and billdly with bill and line. search, waitLoaded and
 * reload wrap the asynchronous loading: a report is taken as loaded once its total line tv_sum has
 * text. rows reads selected keys from the row maps behind the list. The page size is a static
 * shared by all screens, so tearDown puts it back.
 */
package com.nordenia.wlbcarsale.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.report.PSaleReportActivity;
import com.nordenia.wlbcommon.report.PSaleReportCound;
import com.nordenia.wlbcommon.report.StockReportActivity;
import com.nordenia.wlbcommon.report.StockReportCound;
import com.nordenia.wlbcommon.report.StorageDistributeActivity;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	/**
	 * Computed once when the class loads; a run that crosses midnight would make it differ from
	 * the date the screens use.
	 */
	private static final String TODAY = ComFunc.DateToString(new Date());
	private ErpServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestEnv.startServer();
		AppTestEnv.login(server, "00000");
	}

	@After
	public void tearDown() {
		// The receivables test lowers the page size to 2; resetting it here keeps that from
		// leaking into later tests.
		WlbMiddlewareApplication.PAGESIZE = "20";
		server.stop();
	}

	/** A bill on the server as posting leaves it (state 2 posted, 1 waiting for audit). */
	private long bill(int vchtype, int state, String date, String btypeid, String ktypeid, String ktypeid2,
			double total, double accounttotal, String account) throws Exception {
		// The bill number is made unique with System.nanoTime, so many bills can be inserted in
		// one test; the returned id is the vchcode that line needs.
		return server.db().insert("insert into billndx (vchtype, number, date, btypeid, ktypeid, ktypeid2, loginid,"
				+ " total, accounttotal, account, state) values (?, ?, ?, ?, ?, ?, '00000', ?, ?, ?, ?)", vchtype,
				"T" + System.nanoTime(), date, btypeid, ktypeid, ktypeid2, total, accounttotal, account, state);
	}

	private void line(long vchcode, String ptypeid, String atypeid, double qty, double unitrate, double total)
			throws Exception {
		server.db().execute("insert into billdly (vchcode, rowno, ptypeid, atypeid, qty, unitrate, total)"
				+ " values (?, (select count(*) + 1 from billdly where vchcode = ?), ?, ?, ?, ?, ?)", vchcode, vchcode,
				ptypeid, atypeid, qty, unitrate, total);
	}

	/** Runs the search of a condition screen and opens the report it starts, loaded. */
	private Activity search(Activity cound, Class<? extends Activity> report) throws Exception {
		shadowOf(cound).clickMenuItem(R.id.actionbutton_search);
		Intent intent = shadowOf(cound).getNextStartedActivity();
		// This checks that the condition screen chose the expected report class before that class
		// is built from the intent.
		assertEquals(report.getName(), intent.getComponent().getClassName());
		final Activity screen = Robolectric.buildActivity(report, intent).setup().get();
		waitLoaded(screen);
		return screen;
	}

	/** Waits until the answer is shown: every report writes its total line then. */
	private void waitLoaded(Activity screen) throws Exception {
		// Each report fills tv_sum only when its answer arrives, so text there signals that
		// loading has finished.
		final TextView sum = (TextView) screen.findViewById(R.id.tv_sum);
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sum.getText().length() > 0;
			}
		});
	}

	/** Does the action and waits for the reload it asks for. */
	private void reload(Activity screen, Runnable action) throws Exception {
		((TextView) screen.findViewById(R.id.tv_sum)).setText("");
		// The sum text is cleared before the action runs; otherwise waitLoaded would see the old
		// total and return before the reload is done.
		action.run();
		waitLoaded(screen);
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.report_listview);
	}

	/** The rows shown, each as "key=value" of the keys asked. */
	private static List<String> rows(Activity screen, String... keys) {
		// The list wraps its adapter to add the load-more footer, so counts and items are read
		// from the wrapped adapter and the footer is left out.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(screen).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) adapter.getWrappedAdapter().getItem(i);
			StringBuilder text = new StringBuilder();
			for (String key : keys) {
				// Keys are joined with single spaces; a key missing from a row shows as "null".
				text.append(text.length() == 0 ? "" : " ").append(row.get(key));
			}
			rows.add(text.toString());
		}
		return rows;
	}

	private static String sum(Activity screen) {
		return ((TextView) screen.findViewById(R.id.tv_sum)).getText().toString();
	}

	@Test
	public void cashAndBankAddsPostedBillsAndOnRequestUnaudited() throws Exception {
		bill(11, 2, TODAY, "0000100001", "00002", null, 300, 100, "00001");
		line(bill(4, 2, TODAY, "0000100002", null, null, 300, 0, null), null, "00002", 0, 1, 300);
		// This bill has state 1, so it is waiting for audit and counts only once the
		// include-unaudited box is ticked.
		bill(11, 1, TODAY, "0000100001", "00002", null, 50, 50, "00001");
		bill(45, 2, TODAY, "0000100001", "00002", null, 20, 20, "00003");

		CashBankReportCound cound = Robolectric.setupActivity(CashBankReportCound.class);
		Activity report = search(cound, CashBankReportActivity.class);
		assertEquals("[1001 现金 5100, 1002 工商银行 86300, 1003 建设银行 32480]",
				rows(report, "ausercode", "afullname", "total").toString());
		// The total is the sum of the rows: 5100 + 86300 + 32480 = 123880.
		assertEquals("金额：123880.00", sum(report));
		// With the box unticked, the request sent to the server has accounte set to false.
		assertEquals("{\"accounte\":false}", server.lastRequest("GetCashAndBank").param("json"));

		((CheckBox) cound.findViewById(R.id.checkbox_includeunauditing)).setChecked(true);
		report = search(cound, CashBankReportActivity.class);
		// Only the first account changes, 5100 + 50 = 5150, from the unaudited bill of 50 on
		// account 00001.
		assertEquals("[5150, 86300, 32480]", rows(report, "total").toString());
	}

	@Test
	public void receivablesPageDrillIntoAClassAndBack() throws Exception {
		bill(11, 2, TODAY, "0000100001", "00002", null, 300, 100, "00001");
		line(bill(4, 2, TODAY, "0000100002", null, null, 300, 0, null), null, "00002", 0, 1, 300);
		bill(11, 1, TODAY, "0000200001", "00002", null, 999, 0, "00001");
		// Page size 2 makes the three customer classes span two pages.
		WlbMiddlewareApplication.PAGESIZE = "2";

		CtypeReceivableCound cound = Robolectric.setupActivity(CtypeReceivableCound.class);
		final Activity report = search(cound, CtypeReceivableReportActivity.class);
		assertEquals("[东城区客户 4830.5 200, 西城区客户 3070.4 0]",
				rows(report, "bfullname", "artotal", "preartotal").toString());
		// The totals cover every class, not only the two on this page: the rows add to 7900.90
		// receivable and 200 prepaid, so the third class brings 1830 and 150.
		assertEquals("应收合计：9730.90  预收合计：350.00", sum(report));

		reload(report, new Runnable() {
			@Override
			public void run() {
				HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(report).getAdapter();
				adapter.getView(adapter.getCount() - 1, null, list(report))
						.findViewById(R.id.xlistview_footer_content).performClick();
			}
		});
		// The footer click appends the next page to the two rows already shown.
		assertEquals("[东城区客户, 西城区客户, 朝阳区客户]", rows(report, "bfullname").toString());

		reload(report, new Runnable() {
			@Override
			public void run() {
				// Tapping a class row reloads the list with that class's customers.
				list(report).performItemClick(null, 0, 0);
			}
		});
		// The class row's 4830.5 is the sum of its customers, 1450.5 + 3380, and the total line
		// now covers this class only.
		assertEquals("[老王便利店 1450.5 0, 东四惠民超市 3380 200]",
				rows(report, "bfullname", "artotal", "preartotal").toString());
		assertEquals("应收合计：4830.50  预收合计：200.00", sum(report));

		reload(report, new Runnable() {
			@Override
			public void run() {
				// The first back press goes up one level and reloads the classes instead of
				// closing the screen.
				report.onBackPressed();
			}
		});
		assertEquals("[东城区客户, 西城区客户]", rows(report, "bfullname").toString());
		// At the top level, back closes the report.
		report.onBackPressed();
		assertTrue(report.isFinishing());
	}

	@Test
	public void salesPerProductAndPerCustomerInTheMonth() throws Exception {
		long sale = bill(11, 2, TODAY, "0000100001", "00002", null, 82.6, 0, null);
		// Quantities are multiplied by unitrate: 2 × 24 gives 48 units of this product.
		line(sale, "0000100001", null, 2, 24, 57.6);
		line(sale, "0000200001", null, 10, 1, 25);
		// vchtype 45 is a return in these tests, so its 6 units and 7.2 are taken off: 48 − 6 = 42
		// units and 57.6 − 7.2 = 50.4.
		line(bill(45, 2, TODAY, "0000200001", "00002", null, 7.2, 0, null), "0000100001", null, 6, 1, 7.2);
		// Dated outside this month, so excluded; the next bill has state 1, which is not posted,
		// so it is excluded as well.
		line(bill(11, 2, "2000-01-05", "0000100001", "00002", null, 1.2, 0, null), "0000100001", null, 1, 1, 1.2);
		line(bill(11, 1, TODAY, "0000100001", "00002", null, 1.2, 0, null), "0000100001", null, 1, 1, 1.2);

		PSaleReportCound cound = Robolectric.buildActivity(PSaleReportCound.class,
				new Intent().putExtra("pageparam", 1)).setup().get();
		final Activity report = search(cound, PSaleReportActivity.class);
		assertEquals("[饮料 42 50.4, 方便食品 10 25]", rows(report, "fullname", "qty", "total").toString());
		// Totals are 42 + 10 = 52 units and 50.4 + 25 = 75.40.
		assertEquals("共2条  数量：52  金额：75.40", sum(report));
		reload(report, new Runnable() {
			@Override
			public void run() {
				list(report).performItemClick(null, 0, 0);
			}
		});
		assertEquals("[清泉纯净水 42 50.4]", rows(report, "fullname", "qty", "total").toString());

		// pageparam 2 groups the same bills by customer class instead.
		cound = Robolectric.buildActivity(PSaleReportCound.class, new Intent().putExtra("pageparam", 2)).setup().get();
		Activity customers = search(cound, PSaleReportActivity.class);
		// The first class has the whole sale, 48 + 10 = 58 units for 82.6; the second holds the
		// customer of the return, so its figures are negative.
		assertEquals("[东城区客户 58 82.6, 西城区客户 -6 -7.2]",
				rows(customers, "fullname", "qty", "total").toString());
	}

	@Test
	public void salesRefuseAStartAfterTheEnd() throws Exception {
		PSaleReportCound cound = Robolectric.setupActivity(PSaleReportCound.class);
		((TextView) cound.findViewById(R.id.textview_startdate)).setText("2099-01-01");
		shadowOf(cound).clickMenuItem(R.id.actionbutton_search);
		// The check runs before any search: the screen shows a toast and starts no report.
		assertEquals("开始日期不能晚于结束日期", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cound).getNextStartedActivity());
	}

	@Test
	public void stockOfAWarehouseAndItsDistribution() throws Exception {
		line(bill(11, 2, TODAY, "0000100001", "00002", null, 57.6, 0, null), "0000100001", null, 2, 24, 57.6);
		// A second warehouse, 00001, and 24 units of another product are on this bill besides
		// 00002; the sale above takes 48 units out of 00002.
		line(bill(21, 2, TODAY, null, "00001", "00002", 0, 0, null), "0000100002", null, 1, 24, 0);

		StockReportCound cound = Robolectric.setupActivity(StockReportCound.class);
		// Feeds the screen the same result a warehouse picker would return, selecting warehouse
		// 00002.
		cound.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("typeid", "00002").putExtra("name", "张三车辆仓"));
		final Activity report = search(cound, StockReportActivity.class);
		assertEquals("[饮料 162, 方便食品 76, 日化用品 32]", rows(report, "pfullname", "qty").toString());
		reload(report, new Runnable() {
			@Override
			public void run() {
				list(report).performItemClick(null, 0, 0);
			}
		});
		// The rows add up to the total line: 24 + 72 + 30 + 36 = 162 units and 21.6 + 115.2 + 58.5
		// + 86.4 = 281.70.
		assertEquals("[清泉纯净水 24 21.6, 冰爽可乐 72 115.2, 冰红茶 30 58.5, 草本凉茶 36 86.4]",
				rows(report, "pfullname", "qty", "total").toString());
		assertEquals("共4条  数量：162  金额：281.70", sum(report));

		cound = Robolectric.setupActivity(StockReportCound.class);
		((EditText) cound.findViewById(R.id.edtPtype)).setText("清泉");
		((RadioButton) cound.findViewById(R.id.radiobtn_stockdistribute)).setChecked(true);
		Activity spread = search(cound, StorageDistributeActivity.class);
		// The 24 for this warehouse matches its row in the drill-down above.
		assertEquals("[总仓库 960, 张三车辆仓 24, 李四车辆仓 48]", rows(spread, "kfullname", "qty").toString());
	}
}
