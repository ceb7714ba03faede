/*
 * Makes bills the way a user does, under Robolectric, against an ErpServer started for each test
 * and logged in as 00000. Each bill is created from a type's list, its counterparty, warehouse and
 * rows are chosen, and it is saved and submitted. The checks cover the local dlyndx table and the
 * server's billndx and billdly tables. pick answers each picker by handing the screen a result
 * intent, dialogField and dialogButton fill in and close the row dialog, and submit waits for the
 * submitted toast and returns the server's new vchcode. open builds whatever activity a screen
 * last started from its recorded intent, so the bill screen class is the one the app chose for the
 * type.
 */
package com.nordenia.wlbcarsale.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.bills.AllBillParent;
import com.nordenia.wlbcommon.bills.BillFactory;
import com.nordenia.wlbcommon.bills.SaleOrderBillList;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class BillsTest {
	/**
	 * CUSTOMER and WATER share one code but are typeids in different tables: the counterparty
	 * table and the product table.
	 */
	private static final String CUSTOMER = "0000100001", VENDOR = "0000500001", WATER = "0000100001";
	private ErpServer server;
	/**
	 * The local account database of the logged-in user; one test replaces it by logging in again.
	 */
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

	/**
	 * Each type through its list: new bill, header and rows picked, saved as a draft, submitted,
	 * then reopened from the list (the local copy, read-only) and as the reports open it (server).
	 */
	@Test
	public void eachTypeIsMadeSavedSubmittedAndReopened() throws Exception {
		// type, its screen, customer/vendor, warehouse, in-warehouse, amount (customer price 2: 1.5, cost 0.9)
		Object[][] cases = { { 151, AllBillParent.class, CUSTOMER, "00002", null, 7.5 },
				{ 11, AllBillParent.class, CUSTOMER, "00002", null, 7.5 },
				{ 45, AllBillParent.class, CUSTOMER, "00002", null, 7.5 },
				{ 21, AllBillParent.class, null, "00001", "00002", 4.5 },
				{ 4, MakeCollectionsBill.class, CUSTOMER, null, null, 100.0 },
				{ 34, PurchasesBill.class, VENDOR, "00002", null, 4.5 },
				{ 6, PurchasesBackBill.class, VENDOR, "00002", null, 4.5 } };
		// Each product bill has 5 units, so 5 × 1.5 = 7.5 at customer price and 5 × 0.9 = 4.5 at
		// cost; the collection bill has a typed amount of 100.
		for (Object[] c : cases) {
			int type = (Integer) c[0];
			long vchcode = makeAndSubmit(type, (Class<?>) c[1], (String) c[2], (String) c[3], (String) c[4]);
			Map<String, Object> ndx = server.db().one("select * from billndx where vchcode = ?", vchcode);
			assertEquals(type, ((Number) ndx.get("vchtype")).intValue());
			assertEquals((Double) c[5], ((Number) ndx.get("total")).doubleValue(), 0.001);
			// A bill without a counterparty (type 21) is stored on the server with an empty
			// btypeid, not null.
			assertEquals(c[2] == null ? "" : c[2], ndx.get("btypeid"));
			assertEquals("00000", ndx.get("loginid"));
			// A submitted bill has state 2 on the server.
			assertEquals(2, ((Number) ndx.get("state")).intValue());
			// Collection rows hold account 00001 in atypeid; every other type holds the product in
			// ptypeid.
			String dlyColumn = type == 4 ? "atypeid" : "ptypeid";
			assertEquals(type == 4 ? "00001" : WATER,
					server.db().string("select " + dlyColumn + " from billdly where vchcode = ?", vchcode));

			// reopened from the list: the local copy of the server's bill, read-only
			Activity list = listOf(type);
			ListView rows = (ListView) list.findViewById(R.id.listview_billlist);
			shadowOf(rows).performItemClick(0);
			AllBillParent view = open(list);
			assertEquals(c[1], view.getClass());
			// The add-detail button is hidden on the reopened bill, so no rows can be added.
			assertEquals(View.GONE, view.findViewById(R.id.button_adddetail).getVisibility());
			// Double equality is exact, so the shown total must parse to exactly the case's
			// amount.
			assertEquals(c[5], Double.valueOf(text(view, R.id.textview_totalall)));

			// opened as the reports open it: the server's copy
			new CarSaleBillFactory(list, db).viewRemoteBill(type, (int) vchcode, false);
			final AllBillParent remote = open(list);
			// The remote bill's total stays empty until the server's reply fills it.
			AppTestEnv.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return text(remote, R.id.textview_totalall).length() > 0;
				}
			});
			assertEquals(c[5], Double.valueOf(text(remote, R.id.textview_totalall)));
			// The transfer has no counterparty, so its name check is skipped.
			if (c[2] != null) {
				assertEquals(db.getStringFromSQL("select fullname from t_base_btype where typeid = ?",
						new String[] { (String) c[2] }), text(remote, R.id.textview_bfullname));
			}
		}
	}

	@Test
	public void makeBillFillsTheLinesOfTheChosenOrder() throws Exception {
		// The order's single line supplies the dlyorder that the sale refers to.
		long order = makeAndSubmit(151, AllBillParent.class, CUSTOMER, "00002", null);
		long dlyorder = server.db().number("select dlyorder from billdly where vchcode = ?", order);
		Activity from = Robolectric.buildActivity(SaleOrderBillList.class).setup().get();
		// One line taken from the order with quantity 3, which gives 3 × 1.5 = 4.5 as total.
		new BillFactory(from, db).makeBill(11, "[{\"vchcode\":" + order + ",\"dlyorder\":" + dlyorder + ",\"qty\":\"3\"}]");
		final AllBillParent sale = open(from);
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(sale, R.id.textview_totalall).length() > 0;
			}
		});
		assertEquals("老王便利店", text(sale, R.id.textview_bfullname));
		assertEquals("4.5", text(sale, R.id.textview_totalall));
		// A warehouse is picked before saving.
		pick(sale, R.id.textview_kfullname, "00002", "张三车辆仓");
		shadowOf(sale).clickMenuItem(R.id.abtn_overflowmenu_save);
		// Saving a bill made from an order sets this flag.
		assertTrue(new SharePreferenceUtil(sale, WlbMiddlewareApplication.SAVE_FILENAME).getBoolean("shouldclearcheckstate"));
		submit(sale);
		// The order line now records 3 as delivered.
		assertEquals(3.0, server.db().decimal("select delivered from billdly where vchcode = ?", order), 0.001);
		// The query assumes there is exactly one type-11 bill on the server, the sale just made.
		assertEquals(dlyorder, server.db().number("select d.orderdlyorder from billdly d, billndx n"
				+ " where d.vchcode = n.vchcode and n.vchtype = 11"));
	}

	@Test
	public void collectionIsRejectedWhenEmptyOrWithAZeroRow() throws Exception {
		AllBillParent bill = newBill(4);
		pick(bill, R.id.textview_bfullname, CUSTOMER, "老王便利店");
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals("请选择账户", ShadowToast.getTextOfLatestToast());
		// The account row is added, but the negative button closes the dialog with no amount,
		// leaving row 1 at 0.
		pick(bill, R.id.button_adddetail, "00001", "现金");
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals("第1行金额为0", ShadowToast.getTextOfLatestToast());
		// Neither failed save wrote a local bill.
		assertEquals(0, db.getIntFromSQL("select count(1) from dlyndx", null));
	}

	@Test
	public void purchaseWithoutVendorIsRefused() throws Exception {
		AllBillParent bill = newBill(34);
		pick(bill, R.id.textview_kfullname, "00002", "张三车辆仓");
		pick(bill, R.id.button_adddetail, WATER, "清泉纯净水");
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		// Commit is refused before anything is saved or sent, so there is no local row and no
		// SubmitBill request.
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_commit);
		assertEquals("请选择供应商", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.getIntFromSQL("select count(1) from dlyndx", null));
		assertEquals(null, server.lastRequest("SubmitBill"));
	}

	@Test
	public void customerOutsideTheOperatorsLimitIsRefused() throws Exception {
		// Logs in again as 00001, replacing db; the rows below go into that account's database.
		db = AppTestEnv.login(server, "00001");
		db.getDatabase().execSQL("insert into t_sys_serverconfig(name, value) values('客户', '1')");
		db.getDatabase().execSQL("insert into t_base_btypelimit(loginid, typeid) values('00001', '00001')");
		AllBillParent bill = newBill(11);
		pick(bill, R.id.textview_bfullname, "0000200001", "金融街快客便利");
		assertEquals("没有该往来单位的权限", ShadowToast.getTextOfLatestToast());
		// The refused choice leaves the field empty, while CUSTOMER is accepted below.
		assertEquals("", text(bill, R.id.textview_bfullname));
		pick(bill, R.id.textview_bfullname, CUSTOMER, "老王便利店");
		assertEquals("老王便利店", text(bill, R.id.textview_bfullname));
	}

	/** The bill made as a user does it; the server's vchcode of the submitted bill. */
	private long makeAndSubmit(int type, Class<?> screen, String btypeid, String ktypeid, String ktypeid2)
			throws Exception {
		AllBillParent bill = newBill(type);
		assertEquals(screen, bill.getClass());
		if (btypeid != null) {
			// The names are passed empty, so whatever name the screen shows comes from the app,
			// not from the test.
			pick(bill, R.id.textview_bfullname, btypeid, "");
		}
		if (ktypeid != null) {
			pick(bill, R.id.textview_kfullname, ktypeid, "");
		}
		if (ktypeid2 != null) {
			pick(bill, R.id.textview_kfullname2, ktypeid2, "");
		}
		if (type == 4) {
			pick(bill, R.id.button_adddetail, "00001", "现金");
			dialogField(R.id.edittext_total, "100");
		} else {
			pick(bill, R.id.button_adddetail, WATER, "清泉纯净水");
			dialogField(R.id.edittext_qty, "5");
		}
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		// The newest local bill of the type has submitcount 0 after saving, so it is still an
		// unsent draft.
		assertEquals(0, db.getIntFromSQL("select submitcount from dlyndx where vchtype = ? order by vchcode desc",
				new String[] { String.valueOf(type) }));
		return submit(bill);
	}

	private long submit(final AllBillParent bill) throws Exception {
		// The server's bill count before submitting, so the assertion below proves that exactly
		// one bill was added.
		final long before = server.db().number("select count(1) from billndx");
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_commit);
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends on the toast text, not on a database change.
				return "单据已提交".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(before + 1, server.db().number("select count(1) from billndx"));
		// The highest vchcode is taken as the new bill, which assumes the server gives increasing
		// codes.
		long vchcode = server.db().number("select max(vchcode) from billndx");
		// The newest local bill submitted once holds the server's vchcode.
		assertEquals(vchcode, db.getIntFromSQL("select servervchcode from dlyndx where submitcount = 1 order by vchcode desc", null));
		// Cleared so that the next submit's wait cannot end on this toast.
		ShadowToast.reset();
		return vchcode;
	}

	/** The type's list from the bill menu, its server rows loaded. */
	private Activity listOf(int type) throws Exception {
		Activity list = Robolectric.buildActivity(CarSaleBillList.class, new Intent().putExtra("pageparam", type))
				.setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.listview_billlist);
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getCount includes footer views, so a count above the footer count means server
				// rows have arrived.
				return rows.getCount() > rows.getFooterViewsCount();
			}
		});
		return list;
	}

	private AllBillParent newBill(int type) throws Exception {
		Activity list = Robolectric.buildActivity(CarSaleBillList.class, new Intent().putExtra("pageparam", type))
				.setup().get();
		shadowOf(list).clickMenuItem(R.id.abtn_add);
		return open(list);
	}

	private static AllBillParent open(Activity from) {
		// Consumes the latest recorded start, so each call opens a new screen only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The cast fails if the started screen is not an AllBillParent.
			return (AllBillParent) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the view and answers the picker it opens with the chosen row. */
	private static void pick(Activity screen, int viewId, String typeid, String name) {
		screen.findViewById(viewId).performClick();
		// The picker's start is consumed, and its intent is the key that receiveResult matches.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		// typeid and name are what the screen reads back; usercode is always empty.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("typeid", typeid).putExtra("name", name).putExtra("usercode", ""));
	}

	private static void dialogField(int id, String value) {
		((EditText) ShadowAlertDialog.getLatestDialog().findViewById(id)).setText(value);
	}

	private static void dialogButton(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		// Runs what the click posted; the assertion then requires the dialog to be closed.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	private static String text(Activity screen, int id) {
		// Fails with ClassCastException if the id is not a TextView on that screen.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
