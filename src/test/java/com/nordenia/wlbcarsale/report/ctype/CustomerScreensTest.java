/*
 * Checks the customer screens against bills of one shop on the stub server: the detail card,
 * updating the address from the device location, the monthly receivables statement, the bill it
 * opens, the class picker and the customer's sales list. setUp writes a sale of 150 today, plus a
 * sale of 200 and a collection of 500 on the tenth of last month, all posted (state 2). No one is
 * logged in by setUp; each test logs in as the operator it needs, and each test waits on the
 * screen's own text or adapter, since every load is asynchronous.
 */
package com.nordenia.wlbcarsale.report.ctype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.model.HttpJsonQueryParam;
import com.nordenia.wlbcarsale.model.ReportSearchListModel;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.xlistview.XExpandableListView;

@RunWith(RobolectricTestRunner.class)
public class CustomerScreensTest {

	private static final String SHOP = "0000100002"; // 东四惠民超市, opening receivable 3680

	private ErpServer server;
	private long saleToday;

	@Before
	public void setUp() throws Exception {
		server = AppTestEnv.startServer();
		// Putting the older bills on the tenth of last month keeps them out of this month in every
		// case.
		LocalDate lastMonth = LocalDate.now().minusMonths(1).withDayOfMonth(10);
		saleToday = bill(11, "XS-001", LocalDate.now(), 150);
		// Two boxes at unit rate 15, priced 37.5 each, give the line total of 75.
		line(saleToday, 1, "0000100003", 2, 2, 15, 37.5, 75);
		line(saleToday, 2, "0000100001", 50, 1, 1, 1.5, 75);
		line(bill(11, "XS-000", lastMonth, 200), 1, "0000100002", 100, 1, 1, 2, 200);
		long collection = bill(4, "SK-000", lastMonth, 0);
		// The collection has no product; its only row names the account 00001 and the amount 500.
		server.db().execute("insert into billdly (vchcode, rowno, atypeid, total) values (?, 1, '00001', 500)", collection);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private long bill(int vchtype, String number, LocalDate date, double total) throws Exception {
		// Every bill is posted (state 2) for the shop, with warehouse and employee 00002.
		return server.db().insert("insert into billndx (vchtype, number, date, btypeid, ktypeid, etypeid, total, state)"
				+ " values (?, ?, ?, ?, '00002', '00002', ?, 2)", vchtype, number, date.toString(), SHOP, total);
	}

	private void line(long vchcode, int rowno, String ptypeid, double qty, int unit, double rate, double price,
			double total) throws Exception {
		// The same price fills both price and discountprice, so no discount appears.
		server.db().execute("insert into billdly (vchcode, rowno, ptypeid, qty, unit, unitrate, price, discountprice,"
				+ " total) values (?, ?, ?, ?, ?, ?, ?, ?, ?)", vchcode, rowno, ptypeid, qty, unit, rate, price, price, total);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheCustomerAndOpensItsStatement() throws Exception {
		// This operator is the one that may not change addresses, as the check of the address
		// button below shows.
		AppTestEnv.login(server, "00001");
		final Business_CTypeDetail_Activity a = Robolectric.buildActivity(Business_CTypeDetail_Activity.class,
				new Intent().putExtra("typeid", SHOP)).setup().get();
		AppTestEnv.waitFor(() -> text(a, R.id.ctype_detail_fullname).length() > 0);
		assertEquals("东四惠民超市", text(a, R.id.ctype_detail_fullname));
		assertEquals("010-64012288", text(a, R.id.ctype_detail_tel));
		assertEquals("13901010002", text(a, R.id.ctype_detail_mobile));
		// The receivable follows from setUp: 3680 opening + 200 − 500 + 150 = 3530.
		assertEquals("￥3530.00", text(a, R.id.ctype_detail_artotal));
		assertEquals("￥200.00", text(a, R.id.ctype_detail_preartotal));
		assertEquals("编号：C0102  分类：东城区客户  预设售价：批发价", text(a, R.id.ctype_detail_otherinfo));
		// 张三 may not change addresses
		assertEquals(View.GONE, a.findViewById(R.id.wlb_ctype_detail_img_address).getVisibility());

		// The mobile button starts a dial intent whose data is the tel: URI of the stored number.
		a.findViewById(R.id.ctype_detail_btn_mobile).performClick();
		assertEquals("tel:13901010002", shadowOf(a).getNextStartedActivity().getData().toString());
		a.findViewById(R.id.ctype_detail_rl_artotal).performClick();
		// Tapping the receivable opens the statement for this customer, passing both the name and
		// the btypeid.
		Intent statement = shadowOf(a).getNextStartedActivity();
		assertEquals(ReceiveCheckActivity.class.getName(), statement.getComponent().getClassName());
		assertEquals("东四惠民超市", statement.getStringExtra("customer"));
		assertEquals(SHOP, statement.getStringExtra("btypeid"));
	}

	@Test
	public void addressFromTheLocationIsSavedOnServerAndLocally() throws Exception {
		// Operator 00000 may change addresses, and its local database is checked at the end.
		final SQLiteTemplate db = AppTestEnv.login(server, "00000");
		Context app = RuntimeEnvironment.getApplication();
		// The phone-state permission and a device id are granted before the screen starts, then a
		// last known GPS fix is set for the location lookup.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9245);
		fix.setLongitude(116.4172);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		final Business_CTypeDetail_Activity a = Robolectric.buildActivity(Business_CTypeDetail_Activity.class,
				new Intent().putExtra("typeid", SHOP)).setup().get();
		AppTestEnv.waitFor(() -> text(a, R.id.ctype_detail_fullname).length() > 0);
		// Reflection reaches the screen's location client and the geocoder inside it, so the test
		// can set which address the lookup returns; renaming either private field breaks this
		// test.
		Field f = Business_CTypeDetail_Activity.class.getDeclaredField("mLocClient");
		f.setAccessible(true);
		Field g = LocationClient.class.getDeclaredField("geocoder");
		g.setAccessible(true);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("北京市");
		address.setLocality("北京市");
		address.setSubLocality("东城区");
		address.setThoroughfare("东四北大街130号");
		ShadowGeocoder geocoder = shadowOf((Geocoder) g.get(f.get(a)));
		geocoder.setFromLocation(Collections.singletonList(address));

		a.findViewById(R.id.wlb_ctype_detail_img_address).performClick();
		// The shown address joins admin area, locality, sub-locality and street with no
		// separators.
		final String expected = "北京市北京市东城区东四北大街130号";
		AppTestEnv.waitFor(() -> text(a, R.id.ctype_detail_address).equals(expected));
		assertEquals(expected, server.db().string("select address from t_base_btype where typeid = ?", SHOP));
		// The server stores the fix's longitude in baidux as text, exactly as set on the Location.
		assertEquals("116.4172", server.db().string("select baidux from t_base_btype where typeid = ?", SHOP));
		// The same address is also written to the local customer row, in its telandaddress column.
		assertEquals(expected, db.getStringFromSQL("select telandaddress from t_base_btype where typeid = ?",
				new String[] { SHOP }));
	}

	@Test
	public void statementOfAMonthOpensTheVoucherAndTurnsBack() throws Exception {
		AppTestEnv.login(server, "00001");
		final ReceiveCheckActivity a = Robolectric.buildActivity(ReceiveCheckActivity.class,
				new Intent().putExtra("btypeid", SHOP).putExtra("customer", "东四惠民超市")).setup().get();
		AppTestEnv.waitFor(() -> text(a, R.id.tv_beginbalance).length() > 0);
		// This month opens at 3380: 3680 + 200 − 500 from last month.
		assertEquals("3380.00", text(a, R.id.tv_beginbalance));
		assertEquals("150.00", text(a, R.id.tv_addtotal));
		assertEquals("0.00", text(a, R.id.tv_reducetotal));
		assertEquals("3530.00", text(a, R.id.tv_endbalance));
		ExpandableListAdapter rows = ((XExpandableListView) a.findViewById(R.id.expandablelistview_receivecheck))
				.getExpandableListAdapter();
		// This month holds a single group, with today's sale as its row.
		assertEquals(1, rows.getGroupCount());
		View row = rows.getChildView(0, 0, true, null, null);
		assertEquals("XS-001", ((TextView) row.findViewById(R.id.tv_number)).getText().toString());
		row.performClick();
		Intent voucher = shadowOf(a).getNextStartedActivity();
		assertEquals(ArtotalAccountBill.class.getName(), voucher.getComponent().getClassName());
		// The bill's row id becomes the vchcode extra, passed as a string along with its type and
		// name.
		assertEquals(String.valueOf(saleToday), voucher.getStringExtra("vchcode"));
		assertEquals("11", voucher.getStringExtra("vchtype"));
		assertEquals("销售单", voucher.getStringExtra("vchname"));

		// The previous-month button reloads into the same adapter, which is why rows is still read
		// after the change.
		a.findViewById(R.id.btn_monthpre).performClick();
		// Last month opens at the shop's 3680 opening balance, adds the 200 sale and takes off the
		// 500 collection, ending at 3380.
		AppTestEnv.waitFor(() -> text(a, R.id.tv_beginbalance).equals("3680.00"));
		assertEquals("200.00", text(a, R.id.tv_addtotal));
		assertEquals("500.00", text(a, R.id.tv_reducetotal));
		assertEquals("3380.00", text(a, R.id.tv_endbalance));
		assertEquals(2, rows.getChildrenCount(0));
	}

	@Test
	public void voucherShowsTheBillAndItsRowsOrTheServersMessage() throws Exception {
		AppTestEnv.login(server, "00001");
		final ArtotalAccountBill a = Robolectric.buildActivity(ArtotalAccountBill.class, new Intent()
				.putExtra("vchcode", String.valueOf(saleToday)).putExtra("vchtype", "11").putExtra("vchname", "销售单"))
				.setup().get();
		final ListView list = (ListView) a.findViewById(R.id.msg_bill_listview);
		// The footer alone makes the count 1, so a count above 1 means the rows have arrived.
		AppTestEnv.waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("销售单", a.getActionBar().getTitle());
		assertTrue(text(a, R.id.msg_bill_textleft).startsWith("单号：XS-001\n客户：东四惠民超市"));
		assertTrue(text(a, R.id.msg_bill_textright).contains("收款：0.00"));
		// Two rows plus the load-more footer make 3.
		assertEquals(3, list.getAdapter().getCount()); // two rows and the load-more footer
		View first = list.getAdapter().getView(0, null, list);
		// The first row shows the product name, the quantity with its unit, and the product's size
		// on separate lines.
		assertEquals("冰红茶\n数量：2箱\n500ml", ((TextView) first.findViewById(R.id.msg_bill_textleft)).getText().toString());

		final ArtotalAccountBill missing = Robolectric.buildActivity(ArtotalAccountBill.class, new Intent()
				.putExtra("vchcode", "999").putExtra("vchtype", "11").putExtra("vchname", "销售单")).setup().get();
		// For a vchcode the server does not know, the bill layout is hidden and the server's
		// message is shown as a toast.
		AppTestEnv.waitFor(() -> missing.findViewById(R.id.msg_bill_rlayout).getVisibility() == View.GONE);
		assertEquals("单据不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void classPickerDrillsDownAndReturnsTheTickedClass() throws Exception {
		AppTestEnv.login(server, "00001");
		// The extras ask for customer classes without last-grade entries, with the show-all entry
		// listed first.
		Intent in = new Intent().putExtra("basetype", "ctype").putExtra("containlastgrade", "false")
				.putExtra("showallclass", true);
		final BaseClassInfoActivity a = Robolectric.buildActivity(BaseClassInfoActivity.class, in).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.baseclassinfo_listview);
		AppTestEnv.waitFor(() -> list.getAdapter().getCount() > 1);
		// The show-all entry and three classes make 4 rows, plus the footer.
		assertEquals(4 + 1, list.getAdapter().getCount()); // 全部 and three classes, then the footer
		assertEquals("朝阳区客户", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.tvFullName))
				.getText().toString());
		// Position 3 is the third class, which has subclasses, so tapping it drills in instead of
		// returning.
		list.performItemClick(null, 3, 3);
		final LinearLayout nav = (LinearLayout) a.findViewById(R.id.baseclass_layout);
		// The navigation bar gets a new button for each level entered; the third button carries
		// the opened class's name.
		AppTestEnv.waitFor(() -> nav.getChildCount() == 3);
		assertEquals("朝阳区客户", ((Button) nav.getChildAt(2)).getText().toString());
		// The opened class holds one subclass, plus the footer.
		assertEquals(1 + 1, list.getAdapter().getCount());
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.tvCheck)).setChecked(true);
		// Ticking a class's checkbox returns it at once with RESULT_OK and its typeid and
		// fullname.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("0000300001", shadowOf(a).getResultIntent().getStringExtra("typeid"));
		assertEquals("建外片区", shadowOf(a).getResultIntent().getStringExtra("fullname"));

		// a class without subclasses is returned when it is tapped
		final BaseClassInfoActivity b = Robolectric.buildActivity(BaseClassInfoActivity.class, in).setup().get();
		final ListView blist = (ListView) b.findViewById(R.id.baseclassinfo_listview);
		AppTestEnv.waitFor(() -> blist.getAdapter().getCount() > 1);
		// Position 1 is the first class after show-all; it has no subclasses, so tapping it
		// returns it and finishes the picker.
		blist.performItemClick(null, 1, 1);
		AppTestEnv.waitFor(() -> b.isFinishing());
		assertEquals("00001", shadowOf(b).getResultIntent().getStringExtra("typeid"));
	}

	@Test
	public void salesListShowsTheCustomersBillsOfThePeriod() throws Exception {
		AppTestEnv.login(server, "00001");
		// The header texts come from this model as passed, not from the server.
		ReportSearchListModel m = new ReportSearchListModel();
		m.setFullname("东四惠民超市");
		m.setTypeid(SHOP);
		m.setQty("成交1笔");
		m.setIncome("销售 ￥150");
		HttpJsonQueryParam param = new HttpJsonQueryParam();
		param.bctypeid = SHOP;
		// The query parameters carry the shop's id, which selects whose bills are loaded.
		final CtypeSaleListActivity a = Robolectric.buildActivity(CtypeSaleListActivity.class,
				new Intent().putExtra("ReportSearchListModel", m).putExtra("jsonparam", param)).setup().get();
		assertEquals("周期：本月", text(a, R.id.ctype_sale_header_tvcycle));
		assertEquals("销售 ￥150", text(a, R.id.ctype_sale_header_tvincome));
		// The total line stays empty; the model given above sets no total.
		assertEquals("", text(a, R.id.ctype_sale_header_tvtotal));
		final ExpandableListAdapter bills = ((XExpandableListView) a.findViewById(R.id.report_sale_parent_explistView))
				.getExpandableListAdapter();
		AppTestEnv.waitFor(() -> bills.getGroupCount() > 0);
		assertEquals(1, bills.getGroupCount());
		// Only today's sale is in this month, so there is one bill, with its two lines as
		// children.
		assertEquals(2, bills.getChildrenCount(0));
		View row = bills.getChildView(0, 0, true, null, null);
		assertEquals("冰红茶", ((TextView) row.findViewById(R.id.report_sale_list_adapter_tvname)).getText().toString());
		assertEquals("2箱", ((TextView) row.findViewById(R.id.report_sale_list_adapter_tvqty)).getText().toString());
	}
}
