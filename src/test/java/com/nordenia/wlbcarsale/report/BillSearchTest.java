package com.nordenia.wlbcarsale.report;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcarsale.bills.PurchasesBackBill;
import com.nordenia.wlbcarsale.search.OrderReportActivity;
import com.nordenia.wlbcarsale.search.OrderReportCound;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.bills.AllBillParent;
import com.nordenia.wlbcommon.report.PBuyReportActivity;
import com.nordenia.wlbcommon.report.VBuyReportActivity;
import com.nordenia.wlbmiddleware.common.ComFunc;

@RunWith(RobolectricTestRunner.class)
public class BillSearchTest {

	private static final String TODAY = ComFunc.DateToString(new Date());
	private ErpServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestEnv.startServer();
		AppTestEnv.login(server, "00000");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private long bill(int vchtype, int state, String date, String btypeid, String ktypeid, String number,
			String summary, double total) throws Exception {
		return server.db().insert("insert into billndx (vchtype, number, date, btypeid, ktypeid, summary, total, state)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?)", vchtype, number, date, btypeid, ktypeid, summary, total, state);
	}

	private void line(long vchcode, String ptypeid, double qty, double unitrate, double total) throws Exception {
		server.db().execute("insert into billdly (vchcode, rowno, ptypeid, qty, unitrate, total) values (?, 1, ?, ?, ?, ?)",
				vchcode, ptypeid, qty, unitrate, total);
	}

	/** Opens the screen the condition screen started, loaded. */
	private Activity opened(Activity cound, Class<? extends Activity> screen) throws Exception {
		Intent intent = shadowOf(cound).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		final Activity report = Robolectric.buildActivity(screen, intent).setup().get();
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sum(report).length() > 0;
			}
		});
		return report;
	}

	private static String sum(Activity report) {
		return ((TextView) report.findViewById(R.id.tv_sum)).getText().toString();
	}

	private static List<String> rows(Activity report, String... keys) {
		ListView list = (ListView) report.findViewById(R.id.report_listview);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) adapter.getWrappedAdapter().getItem(i);
			StringBuilder text = new StringBuilder();
			for (String key : keys) {
				text.append(text.length() == 0 ? "" : " ").append(row.get(key));
			}
			rows.add(text.toString());
		}
		return rows;
	}

	/** Taps a row; the bill screen it opens. */
	private static Intent openRow(Activity report, int position) {
		((ListView) report.findViewById(R.id.report_listview)).performItemClick(null, position, 0);
		return shadowOf(report).getNextStartedActivity();
	}

	private static void chooseBillType(Activity cound, int index) {
		cound.findViewById(R.id.textview_billtype).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	@Test
	public void draftsOfTheConditionsAndOneOpened() throws Exception {
		long wanted = bill(11, 0, TODAY, "0000100001", "00002", "XSD-1", "周五补货", 80);
		bill(11, 0, TODAY, "0000200001", "00002", "XSD-2", "周五补货", 80);
		bill(45, 0, TODAY, "0000100001", "00002", "XSTH-1", "周五补货", 80);
		bill(11, 0, "2000-01-05", "0000100001", "00002", "XSD-3", "周五补货", 80);
		bill(11, 1, TODAY, "0000100001", "00002", "XSD-4", "周五补货", 80);
		bill(11, 0, TODAY, "0000100001", "00002", "XSD-5", "其他", 80);

		CarSaleDraftReportCound cound = Robolectric.buildActivity(CarSaleDraftReportCound.class,
				new Intent().putExtra("pageparam", 0)).setup().get();
		chooseBillType(cound, 4);
		assertEquals("销售单", ((TextView) cound.findViewById(R.id.textview_billtype)).getText().toString());
		cound.onActivityResult(6, Activity.RESULT_OK, new Intent().putExtra("typeid", "0000100001").putExtra("name", "老王便利店"));
		((EditText) cound.findViewById(R.id.edit_memo)).setText("补货");
		shadowOf(cound).clickMenuItem(R.id.actionbutton_search);
		Activity report = opened(cound, CarSaleDraftReportActivity.class);
		assertEquals("[XSD-1 销售单 老王便利店 张三车辆仓 周五补货]",
				rows(report, "number", "vchname", "bfullname", "kfullname", "summary").toString());
		assertEquals("共1条  金额：80.00", sum(report));

		Intent bill = openRow(report, 0);
		assertEquals(AllBillParent.class.getName(), bill.getComponent().getClassName());
		assertEquals(wanted, bill.getIntExtra("vchcode", 0));
		assertTrue(bill.getBooleanExtra("isremote", false) && bill.getBooleanExtra("isdraft", false));
	}

	@Test
	public void inProcessBillsOfTheConditions() throws Exception {
		bill(34, 1, TODAY, "0000500001", "00002", "JHD-0002", "", 30);
		bill(34, 1, TODAY, "0000500001", "00001", "JHD-0002", "", 30);
		bill(34, 0, TODAY, "0000500001", "00002", "JHD-0002", "", 30);
		bill(11, 1, TODAY, "0000100001", "00002", "XSD-0001", "", 30);
		bill(11, 1, TODAY, "0000100002", "00002", "XSD-0002", "", 50);

		CarSaleDraftReportCound cound = Robolectric.buildActivity(CarSaleDraftReportCound.class,
				new Intent().putExtra("pageparam", 1)).setup().get();
		cound.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("typeid", "00002").putExtra("name", "张三车辆仓"));
		((EditText) cound.findViewById(R.id.edit_billnumber)).setText("0002");
		shadowOf(cound).clickMenuItem(R.id.actionbutton_search);
		Activity report = opened(cound, CarSaleProcessReportActivity.class);
		assertEquals("[XSD-0002 东四惠民超市, JHD-0002 北京清泉饮品有限公司]", rows(report, "number", "bfullname").toString());
		assertEquals("共2条  金额：80.00", sum(report));
		assertTrue(!openRow(report, 1).getBooleanExtra("isdraft", true));
	}

	@Test
	public void orderSearchOfAType() throws Exception {
		bill(151, 2, TODAY, "0000100001", "00002", "XSDD-1", "", 100);
		long purchaseOrder = bill(150, 1, TODAY, "0000500001", "00001", "CGDD-1", "", 200);
		bill(151, 0, TODAY, "0000100001", "00002", "XSDD-2", "", 300);
		bill(11, 2, TODAY, "0000100001", "00002", "XSD-1", "", 400);

		OrderReportCound cound = Robolectric.setupActivity(OrderReportCound.class);
		shadowOf(cound).clickMenuItem(R.id.actionbutton_search);
		assertEquals("[CGDD-1, XSDD-1]", rows(opened(cound, OrderReportActivity.class), "number").toString());

		chooseBillType(cound, 1);
		shadowOf(cound).clickMenuItem(R.id.actionbutton_search);
		Activity report = opened(cound, OrderReportActivity.class);
		assertEquals("[CGDD-1 采购订单 200]", rows(report, "number", "vchname", "total").toString());
		Intent order = openRow(report, 0);
		assertEquals(150, order.getIntExtra("vchtype", 0));
		assertEquals(purchaseOrder, order.getIntExtra("vchcode", 0));
	}

	@Test
	public void purchaseDetailRowsOfAVendor() throws Exception {
		long buy = bill(34, 2, TODAY, "0000500001", "00001", "JHD-1", "", 65);
		line(buy, "0000100001", 2, 24, 40);
		server.db().execute("insert into billdly (vchcode, rowno, ptypeid, qty, unitrate, total) values (?, 2, ?, 10, 1, 25)",
				buy, "0000200001");
		long back = bill(6, 2, TODAY, "0000500001", "00001", "JHTH-1", "", 20);
		line(back, "0000100001", 1, 24, 20);
		line(bill(34, 1, TODAY, "0000500001", "00001", "JHD-2", "", 9), "0000100001", 1, 1, 9);
		line(bill(34, 2, TODAY, "0000500002", "00001", "JHD-3", "", 9), "0000100001", 1, 1, 9);

		CarSalePBuyReportCound cound = Robolectric.setupActivity(CarSalePBuyReportCound.class);
		cound.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("typeid", "0000500001").putExtra("name", "清泉"));
		cound.findViewById(R.id.btn_buydetail).performClick();
		Activity report = opened(cound, CarSaleBuyDetailReportActivity.class);
		assertEquals("[JHD-1 进货单 清泉纯净水 48 40, JHD-1 进货单 红烧牛肉面 10 25, JHTH-1 进货退货单 清泉纯净水 -24 -20]",
				rows(report, "number", "vchname", "pfullname", "qty", "total").toString());
		assertEquals("共3条  数量：34  金额：45.00", sum(report));
		Intent opened = openRow(report, 2);
		assertEquals(PurchasesBackBill.class.getName(), opened.getComponent().getClassName());
		assertEquals(back, opened.getIntExtra("vchcode", 0));

		cound.findViewById(R.id.btn_gatherp).performClick();
		assertEquals("[清泉纯净水 24 20, 红烧牛肉面 10 25]", rows(opened(cound, PBuyReportActivity.class), "pfullname", "qty", "total").toString());
		cound.findViewById(R.id.btn_gatherv).performClick();
		assertEquals("[北京清泉饮品有限公司 34 45]", rows(opened(cound, VBuyReportActivity.class), "bfullname", "qty", "total").toString());
	}
}
