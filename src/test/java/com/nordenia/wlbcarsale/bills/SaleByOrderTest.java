package com.nordenia.wlbcarsale.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcommon.auditbill.AuditBillMain;
import com.nordenia.wlbcommon.bills.AllBillParent;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.BaseInfo;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase.OnHttpSucessListener;
import com.nordenia.wlbmiddleware.util.HttpUtils;

@RunWith(RobolectricTestRunner.class)
public class SaleByOrderTest {
	/** 老王便利店 and where it stands */
	private static final String WANG = "0000100001";
	private static final double LON = 116.4105, LAT = 39.9075;
	private ErpServer server;
	private SQLiteTemplate db;

	@Before
	public void setUp() throws Exception {
		server = AppTestEnv.startServer();
		db = AppTestEnv.login(server, "00000");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void oneCustomerNearOpensItsOrdersLoadsMoreLinesAndGetsItsAddress() throws Exception {
		server.db().execute("update t_sys_serverconfig set value = '500' where name = 'ctypegpsrange'");
		server.db().execute("update t_base_btype set address = '' where typeid = ?", WANG);
		double[] qtys = new double[23];
		Arrays.fill(qtys, 2);
		order(WANG, qtys);
		order("0000100002", 4);
		final ChooseBillWithCtype screen = (ChooseBillWithCtype) openAsMain();
		setLocation(screen.mLocClient, "东城区", "东交民巷");
		final ExpandableListAdapter list = loaded(screen);
		assertEquals("老王便利店", text(screen, R.id.tv_cfullname));
		assertEquals(1, list.getGroupCount());
		assertEquals(10, list.getChildrenCount(0));

		// more lines: the marker stays while lines remain
		row(screen, 0, 9).findViewById(R.id.btn_loadmore).performClick();
		waitFor(() -> list.getChildrenCount(0) == 20);
		assertEquals(View.VISIBLE, row(screen, 0, 19).findViewById(R.id.rl_loadmore).getVisibility());
		row(screen, 0, 19).findViewById(R.id.btn_loadmore).performClick();
		waitFor(() -> list.getChildrenCount(0) == 23);
		assertEquals(View.GONE, row(screen, 0, 22).findViewById(R.id.rl_loadmore).getVisibility());

		// no address: fetched where the operator stands and uploaded
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_getaddress).getVisibility());
		screen.findViewById(R.id.btn_getaddress).performClick();
		waitFor(() -> "北京市东城区东交民巷".equals(text(screen, R.id.tv_address)));
		assertEquals("北京市东城区东交民巷", server.db().string("select address from t_base_btype where typeid = ?", WANG));
		assertEquals("北京市东城区东交民巷", db.getStringFromSQL("select telandaddress from t_base_btype where typeid = ?",
				new String[] { WANG }));
		screen.onBackPressed();
		assertEquals("北京市东城区东交民巷", shadowOf(screen).getResultIntent().getStringExtra("updateaddress"));
	}

	@Test
	public void severalNearOpenTheListWithPreReceiptsAndARowOpensItsOrders() throws Exception {
		order("0000100002", 4);
		final ChooseClientWithLocation screen = (ChooseClientWithLocation) openAsMain();
		assertEquals("当前定位3000米内的客户", text(screen, R.id.tvHint));
		final ListView rows = (ListView) screen.findViewById(com.nordenia.wlbmiddleware.R.id.baseinfo_listview);
		waitFor(() -> rows.getCount() > rows.getFooterViewsCount());
		// nearest first; those farther than 3 km and those without coordinates are left out
		String[] names = new String[rows.getCount() - rows.getFooterViewsCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((BaseInfo) rows.getItemAtPosition(i)).getBaseFullName();
		}
		assertEquals("[老王便利店, 零售散客, 东四惠民超市, 建外小吃部, 日坛便民超市, 北新桥烟酒店]", Arrays.toString(names));

		((CheckBox) screen.findViewById(com.nordenia.wlbmiddleware.R.id.baseinfo_checkbox_showpre)).performClick();
		waitFor(() -> "200".equals(((BaseInfo) rows.getItemAtPosition(2)).getBaseType()));
		assertEquals("3680", ((BaseInfo) rows.getItemAtPosition(2)).getBaseStandard());

		shadowOf(rows).performItemClick(2);
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		ChooseBillWithCtype orders = Robolectric.buildActivity(ChooseBillWithCtype.class, intent).setup().get();
		assertEquals("4", ((ChooseBillChildModel) loaded(orders).getChild(0, 0)).undeliverqty);
		assertEquals("东四惠民超市", text(orders, R.id.tv_cfullname));
	}

	@Test
	public void deliveryBillFromTwoCheckedLinesTakesTypedQuantityClearsTheChecksAndLeavesWhatIsUndelivered() throws Exception {
		server.db().execute("update t_sys_serverconfig set value = '500' where name = 'ctypegpsrange'");
		long order = order(WANG, 5, 6, 2);
		ActivityController<ChooseBillWithCtype> controller = Robolectric.buildActivity(ChooseBillWithCtype.class,
				mainIntent()).setup();
		ChooseBillWithCtype screen = controller.get();
		loaded(screen);
		((CheckBox) row(screen, 0, 0).findViewById(R.id.choosebill_child_checkbox)).performClick();
		((CheckBox) row(screen, 0, 1).findViewById(R.id.choosebill_child_checkbox)).performClick();
		row(screen, 0, 1).findViewById(R.id.btn_reduce).performClick();
		// typed into a recycled field, now bound to the first line
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.choosebill_eplistview);
		View recycled = list.getExpandableListAdapter().getChildView(0, 0, false, row(screen, 0, 2), list);
		((EditText) recycled.findViewById(R.id.et_deliverqty)).setText("2");
		screen.findViewById(R.id.btn_createsalebill).performClick();

		Intent made = shadowOf(screen).getNextStartedActivity();
		JSONArray lines = new JSONArray(made.getStringExtra("orderjson"));
		assertEquals(2, lines.length());
		assertEquals("2", lines.getJSONObject(0).getString("qty"));
		assertEquals("5", lines.getJSONObject(1).getString("qty"));
		final AllBillParent bill = Robolectric.buildActivity(AllBillParent.class, made).setup().get();
		waitFor(() -> text(bill, com.nordenia.wlbcommon.R.id.textview_totalall).length() > 0);
		assertEquals(10.5, Double.valueOf(text(bill, com.nordenia.wlbcommon.R.id.textview_totalall)), 0.001);
		bill.findViewById(com.nordenia.wlbcommon.R.id.textview_kfullname).performClick();
		shadowOf(bill).receiveResult(shadowOf(bill).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("typeid", "00002").putExtra("name", "张三车辆仓").putExtra("usercode", ""));
		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_overflowmenu_commit);
		waitFor(() -> "单据已提交".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2.0, server.db().decimal("select qty from billdly where orderdlyorder = ?", order * 100), 0.001);

		controller.pause().resume();
		assertFalse(((CheckBox) row(screen, 0, 0).findViewById(R.id.choosebill_child_checkbox)).isChecked());
		ChooseBillWithCtype again = Robolectric.buildActivity(ChooseBillWithCtype.class, mainIntent()).setup().get();
		ExpandableListAdapter left = loaded(again);
		assertEquals(3, left.getChildrenCount(0));
		assertEquals("3", ((ChooseBillChildModel) left.getChild(0, 0)).undeliverqty);
		assertEquals(order, server.db().number("select vchcode from billdly where dlyorder = ?",
				Long.parseLong(((ChooseBillChildModel) left.getChild(0, 0)).dlyorder)));
	}

	@Test
	public void auditAndRejectChangeTheBadgeCount() throws Exception {
		long order = order(WANG, 5);
		server.db().execute("update billdly set delivered = 3 where vchcode = ?", order);
		long sale = server.db().insert("insert into billndx (vchtype, number, date, btypeid, ktypeid, loginid, state, total)"
				+ " values (11, 'XSD-1', '2024-05-07', ?, '00002', '00001', 1, 4.5)", WANG);
		server.db().execute("insert into billdly (vchcode, rowno, ptypeid, qty, price, total, dlyorder, orderdlyorder)"
				+ " values (?, 1, '0000100001', 3, 1.5, 4.5, 9001, ?)", sale, order * 100);
		server.db().execute("insert into billndx (vchtype, number, date, btypeid, ktypeid, loginid, state, total)"
				+ " values (45, 'XSTH-1', '2024-05-08', ?, '00002', '00001', 1, 3)", WANG);
		assertEquals("2", badge());

		AuditBillMain screen = Robolectric.buildActivity(AuditBillMain.class).setup().get();
		final ListView rows = (ListView) screen.findViewById(com.nordenia.wlbcommon.R.id.auditbill_listview);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		shadowOf(rows).performItemClick(1);
		shadowOf(screen).clickMenuItem(com.nordenia.wlbcommon.R.id.audit);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals(2, server.db().number("select state from billndx where number = 'XSTH-1'"));
		assertEquals("1", badge());

		shadowOf(screen).clickMenuItem(com.nordenia.wlbcommon.R.id.reject);
		assertEquals("请勾选单据", ShadowToast.getTextOfLatestToast());
		shadowOf(rows).performItemClick(0);
		shadowOf(screen).clickMenuItem(com.nordenia.wlbcommon.R.id.reject);
		waitFor(() -> rows.getAdapter().getCount() == 0);
		assertEquals(0, server.db().number("select state from billndx where vchcode = ?", sale));
		assertEquals(0.0, server.db().decimal("select delivered from billdly where vchcode = ?", order), 0.001);
		assertEquals("0", badge());
		assertEquals(View.VISIBLE, screen.findViewById(com.nordenia.wlbcommon.R.id.auditbill_empty).getVisibility());
	}

	/** A posted sale order of the customer, one line of 清泉纯净水 at 1.5 per quantity; its vchcode. */
	private long order(String btypeid, double... qtys) throws Exception {
		long vchcode = server.db().insert("insert into billndx (vchtype, number, date, btypeid, ktypeid, loginid, state)"
				+ " values (151, 'XSDD-1', '2024-05-06', ?, '00002', '00000', 2)", btypeid);
		for (int i = 0; i < qtys.length; i++) {
			server.db().execute("insert into billdly (vchcode, rowno, ptypeid, qty, price, discountprice, total, dlyorder)"
					+ " values (?, ?, '0000100001', ?, 1.5, 1.5, ?, ?)", vchcode, i + 1, qtys[i], qtys[i] * 1.5,
					vchcode * 100 + i);
		}
		return vchcode;
	}

	private static Intent mainIntent() {
		return new Intent().putExtra("longitude", String.valueOf(LON)).putExtra("latitude", String.valueOf(LAT));
	}

	/** As the main screen does after its location fix at 老王便利店. */
	private Activity openAsMain() throws Exception {
		String type = call(new String[] { "FuncType", "longitude", "latitude" },
				new String[] { "getsalebyorderlisttype", String.valueOf(LON), String.valueOf(LAT) }).getString("type");
		Class<? extends Activity> screen = "morectype".equals(type) ? ChooseClientWithLocation.class
				: ChooseBillWithCtype.class;
		return Robolectric.buildActivity(screen, mainIntent()).setup().get();
	}

	/** The main screen's audit badge count. */
	private String badge() throws Exception {
		return call(new String[] { "FuncType" }, new String[] { "getbillauditingcount" }).getString("billqty");
	}

	private static JSONObject call(String[] keys, String[] values) throws Exception {
		final JSONObject[] answer = new JSONObject[1];
		HttpUtils.httpGetObject(RuntimeEnvironment.getApplication(), keys, values, -1,
				new OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						answer[0] = result;
					}
				}, null, null, false);
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** The fix at 老王便利店 and the address the client's geocoder gives for it. */
	private static void setLocation(LocationClient client, String district, String street) throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(LON);
		fix.setLatitude(LAT);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("");
		address.setLocality("北京市");
		address.setSubLocality(district);
		address.setThoroughfare(street);
		Field geocoder = LocationClient.class.getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		((ShadowGeocoder) Shadow.extract(geocoder.get(client))).setFromLocation(Arrays.asList(address));
	}

	private static ExpandableListAdapter loaded(Activity screen) throws Exception {
		final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.choosebill_eplistview);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		return list.getExpandableListAdapter();
	}

	/** A line's row as the list binds it now. */
	private static View row(Activity screen, int group, int child) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.choosebill_eplistview);
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		AppTestEnv.waitFor(condition);
	}
}
