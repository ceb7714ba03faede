/*
 * Runs the car-sale app's screens under Robolectric against an ErpServer started for each test on
 * a local port, and checks the path from start to login to main screen, which menus each login may
 * open, the quick-menu tiles, the audit badge and base-data downloads. setUp starts the server and
 * redirects the demo-server address, and tearDown stops the server and restores that address.
 * Helpers reach the main screen in one of two ways: through the login screen (login, demo), or by
 * copying server data straight into the phone's database (loggedIn, linked). print dumps a
 * screen's visible text to standard output. All tests share the static session fields of
 * WlbMiddlewareApplication, so each one depends on setUp and its helpers to set them again.
 */
package com.nordenia.wlbcarsale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcarsale.bills.CarSaleBillList;
import com.nordenia.wlbcarsale.bills.ChooseBillWithCtype;
import com.nordenia.wlbcommon.auditbill.AuditBillMain;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

/**
 * The program as a user runs it: start, login on a linked server, the main screen and what it
 * opens. `mvn -q test -Dtest=StartLoginMainTest#startLoginAndMainOnALinkedServer` prints what each
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoginMainTest {

	/**
	 * A new server for each test; setUp starts it and tearDown stops it.
	 */
	private ErpServer server;
	/**
	 * Opened on the literal file name because setUp clears SAVE_FILENAME; tests write the login
	 * screen's choices and read flags such as fromcarsalelogin through it.
	 */
	private SharePreferenceUtil prefs;
	/**
	 * The demo-server address and port as they were before the test, restored in tearDown so
	 * changes made in setUp or in a test do not leak into later tests.
	 */
	private String demoIp;
	private String demoPort;

	@Before
	public void setUp() throws Exception {
		server = AppTestEnv.startServer();
		// Undoes the file name startServer just set, so the activities start with SAVE_FILENAME
		// null.
		WlbMiddlewareApplication.SAVE_FILENAME = null;
		demoIp = WlbMiddlewareApplication.TESTSERVERIP;
		demoPort = WlbMiddlewareApplication.TESTSERVERPORT;
		// A host under the reserved .invalid top-level domain never resolves, so demo requests
		// fail unless a test points TESTSERVERIP at the local server.
		WlbMiddlewareApplication.TESTSERVERIP = "demo.invalid";
		prefs = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "saveFileNamecarsale");
	}

	@After
	public void tearDown() {
		// Stopping the server releases its port; without it the next test's server still gets its
		// own port, because port 0 is used.
		server.stop();
		WlbMiddlewareApplication.TESTSERVERIP = demoIp;
		WlbMiddlewareApplication.TESTSERVERPORT = demoPort;
	}

	/** The server is linked (its account on the phone) and chosen on the login screen. */
	private void linked() throws Exception {
		// AppTestEnv.login copies the base tables into the account database, and the GUID is read
		// back from that local copy.
		String guid = AppTestEnv.login(server, "00000").getStringFromSQL(
				"select value from t_sys_serverconfig where name = 'ServerGUID'", null);
		// The account data stays on the phone but the operator is cleared, so the app sees no one
		// logged in.
		WlbMiddlewareApplication.OPERATORID = "";
		// These four preferences name the server selected on the login screen; the GUID must match
		// the copied account so that database is found.
		prefs.setLoginchooseservername("测试账套");
		prefs.setLoginchooseserverip("127.0.0.1");
		prefs.setLoginchooseserverport(String.valueOf(server.getPort()));
		prefs.setLoginchooseserverguid(guid);
	}

	/**
	 * Output has the form "[title] text1 text2 ...", with one space before each non-empty text.
	 */
	private static void print(String title, View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		System.out.println("[" + title + "]" + text);
	}

	private static void collect(View view, StringBuilder text) {
		// A hidden view cuts off its whole subtree, even children that are themselves visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText and Button extend TextView, so typed input and button labels appear in the dump
		// too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(' ').append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** Login screen: user and password typed, login pressed; the main screen it opens is set up. */
	private CarSaleMainActivity login(Intent intent, String user, String password) throws Exception {
		// The intent passed in (from the start screen or from logout) reaches the login screen
		// unchanged, extras included.
		final LoginSysActivity login = Robolectric.buildActivity(LoginSysActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_edittext_id)).setText(user);
		((EditText) login.findViewById(R.id.login_edittext_psw)).setText(password);
		// Dumped before the click, so the typed user name shows in the output.
		print("登录", login.getWindow().getDecorView());
		login.findViewById(R.id.login_btn_login).performClick();
		// waitFor runs the main looper between checks until the login screen records a started
		// activity, and fails after 20 seconds.
		AppTestEnv.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the recorded intent, whereas the peek in the wait only
		// looks at it.
		Intent toMain = shadowOf(login).getNextStartedActivity();
		assertEquals(CarSaleMainActivity.class.getName(), toMain.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The main screen is built from that very intent, so any extras the login screen set reach
		// it.
		return Robolectric.buildActivity(CarSaleMainActivity.class, toMain).setup().get();
	}

	/** Login screen of a new start: the demo account tapped; the main screen it opens is set up. */
	private CarSaleMainActivity demo() throws Exception {
		// No intent, as on a launch from the home screen.
		final LoginSysActivity login = Robolectric.buildActivity(LoginSysActivity.class).setup().get();
		login.findViewById(R.id.tv_yszt).performClick();
		AppTestEnv.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Unlike login, this neither checks the target class nor that the login screen finished.
		return Robolectric.buildActivity(CarSaleMainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/**
	 * Skips the login screen: the base data is copied, the session statics are set, and the main
	 * screen is built with an empty intent.
	 */
	private CarSaleMainActivity loggedIn(String loginid) throws Exception {
		AppTestEnv.login(server, loginid);
		return Robolectric.setupActivity(CarSaleMainActivity.class);
	}

	/**
	 * The latest dialog of any kind; it throws ClassCastException if that dialog is not an
	 * AlertDialog.
	 */
	private static ListView dialogList() {
		return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
	}

	@Test
	public void startLoginAndMainOnALinkedServer() throws Exception {
		linked();
		// External storage is reported as mounted before the start screen is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		print("启动", start.getWindow().getDecorView());
		// Advances the simulated clock by 2 seconds, running posts due in that window; the start
		// screen's hand-off to login must happen within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent toLogin = shadowOf(start).getNextStartedActivity();
		assertEquals(LoginSysActivity.class.getName(), toLogin.getComponent().getClassName());

		final CarSaleMainActivity main = login(toLogin, "张三", "123");
		// The typed name leads to loginid 00001, not to the text typed.
		assertEquals("00001", WlbMiddlewareApplication.OPERATORID);
		// Waits until the server has recorded an isbaseinfochanged request, so the main screen's
		// check has run before the flag below is read.
		AppTestEnv.waitFor(() -> server.lastRequest("isbaseinfochanged") != null);
		assertTrue(!prefs.getBoolean("fromcarsalelogin"));
		print("主界面", main.getWindow().getDecorView());
		// defaults: sale order and sale, then the add tile
		GridView quick = (GridView) main.findViewById(R.id.list_quickmenu);
		assertEquals(3, quick.getAdapter().getCount());
	}

	@Test
	public void demoAccountTappedOnALaterStartIsDownloadedOnce() throws Exception {
		// The demo address now points at the local server, so the demo download succeeds.
		WlbMiddlewareApplication.TESTSERVERIP = "127.0.0.1";
		WlbMiddlewareApplication.TESTSERVERPORT = String.valueOf(server.getPort());
		// A login screen is created and destroyed first, so the demo tap happens on a later start,
		// as the test name says.
		Robolectric.buildActivity(LoginSysActivity.class).setup().destroy();
		CarSaleMainActivity main = demo();
		// All 3 users of the server reach the demo database through the download.
		assertEquals(3, SQLiteTemplate.getDBInstance("demo").getIntFromSQL("select count(*) from t_sys_loginuser", null));
		assertEquals("00000", WlbMiddlewareApplication.OPERATORID);
		main.findViewById(R.id.btn_bills).performClick();
		assertEquals(6, dialogList().getAdapter().getCount());

		// a later start: the demo data held is not downloaded again
		server.clearRequests();
		// With demo data already held, tapping again must not cause a GetDiffData request.
		demo();
		assertNull(server.lastRequest("GetDiffData"));
	}

	@Test
	public void tilesOpenThePermittedMenusOnly() throws Exception {
		CarSaleMainActivity main = loggedIn("00001");
		main.findViewById(R.id.btn_bills).performClick();
		ListView menus = dialogList();
		// User 00001 is allowed 6 bill menus; the names are printed for inspection.
		assertEquals(6, menus.getAdapter().getCount());
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < menus.getAdapter().getCount(); i++) {
			names.append(' ').append(((com.nordenia.wlbcommon.model.SubmenuModel) menus.getAdapter().getItem(i)).name);
		}
		System.out.println("[单据菜单]" + names);
		// Position 1, with id 1 and no view, opens the bill list with pageparam 11.
		menus.performItemClick(null, 1, 1);
		Intent bills = shadowOf(main).getNextStartedActivity();
		assertEquals(CarSaleBillList.class.getName(), bills.getComponent().getClassName());
		assertEquals(11, bills.getIntExtra("pageparam", -1));
		main.findViewById(R.id.btn_report).performClick();
		assertEquals(4, dialogList().getAdapter().getCount());
		main.findViewById(R.id.btn_search).performClick();
		// The search tile offers nothing for 00001, so only the no-permission toast shows.
		assertEquals(main.getString(R.string.menu_nolimite), ShadowToast.getTextOfLatestToast());

		// Logging in again as 00002 replaces the session statics and the copied tables.
		main = loggedIn("00002");
		for (int tile : new int[] { R.id.btn_bills, R.id.btn_report, R.id.btn_storemanagement,
				R.id.btn_companyplatform }) {
			// Reset before each tap, so a toast left from the previous tile cannot satisfy the
			// assertion.
			ShadowToast.reset();
			main.findViewById(tile).performClick();
			assertEquals(main.getString(R.string.menu_nolimite), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.GONE, main.findViewById(R.id.list_quickmenu).getVisibility());
	}

	@Test
	public void auditBadgeShowsTheServersCount() throws Exception {
		// Two rows with state 1 are put on the server; the badge must show their count, 2.
		server.db().execute("insert into billndx (vchtype, number, date, btypeid, ktypeid, loginid, total, state)"
				+ " values (11, 'XS-1', '2026-12-01', '0000100001', '00002', '00001', 10, 1),"
				+ " (11, 'XS-2', '2026-12-01', '0000100001', '00002', '00001', 20, 1)");
		final CarSaleMainActivity main = loggedIn("00000");
		final TextView badge = (TextView) main.findViewById(R.id.tv_audit_msg_count);
		// The badge stays hidden until the server's count arrives, so visibility marks the moment
		// to check.
		AppTestEnv.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());
		// For 00000 the same tile that shows a toast for 00001 opens the audit screen.
		main.findViewById(R.id.btn_search).performClick();
		assertEquals(AuditBillMain.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void quickMenuAddedAndOpened() throws Exception {
		CarSaleMainActivity main = loggedIn("00001");
		GridView quick = (GridView) main.findViewById(R.id.list_quickmenu);
		// Position 2 is the add tile, after the two default tiles.
		View addTile = quick.getAdapter().getView(2, null, quick);
		addTile.findViewById(R.id.img_menuname).performClick();
		Intent addIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		AddQuickMenuActivity add = Robolectric.buildActivity(AddQuickMenuActivity.class, addIntent).setup().get();
		ExpandableListView list = (ExpandableListView) add.findViewById(R.id.addquickmenu_eplistview);
		// rows: the group, then the permitted types in QuickMenuModel's order (151, 11, 100, 45, ...)
		View returnRow = list.getExpandableListAdapter().getChildView(0, 3, false, null, list);
		// Child 3 is the fourth type in the listed order: 151, 11, 100, 45, so type 45.
		returnRow.performClick();
		add.onBackPressed();
		// The result is handed to the main screen with the same intent it started; the tile count
		// goes from 3 to 4.
		shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, null);
		assertEquals(4, quick.getAdapter().getCount());
		// The new tile takes position 2, which moves the add tile to 3.
		View returnTile = quick.getAdapter().getView(2, null, quick);
		assertEquals(main.getString(R.string.billsaleback), ((TextView) returnTile.findViewById(R.id.tv_menuname)).getText());
		returnTile.findViewById(R.id.img_menuname).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(CarSaleBillList.class.getName(), opened.getComponent().getClassName());
		assertEquals(45, opened.getIntExtra("pageparam", -1));
	}

	@Test
	public void locationFixStartsSaleByOrder() throws Exception {
		// Changed before loggedIn, so the local copy of t_sys_serverconfig already holds range
		// 100.
		server.db().execute("update t_sys_serverconfig set value = '100' where name = 'ctypegpsrange'");
		final CarSaleMainActivity main = loggedIn("00001");
		// The SQL joins the coordinates with a comma; after the split, index 0 is longitude and
		// index 1 latitude.
		String[] near = server.db().string("select baidux || ',' || baiduy from t_base_btype where typeid = '0000100002'")
				.split(",");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(Double.parseDouble(near[0]));
		fix.setLatitude(Double.parseDouble(near[1]));
		// The simulated fix is exactly at customer 0000100002, at distance 0, well inside the
		// range of 100.
		shadowOf((LocationManager) main.getSystemService(Activity.LOCATION_SERVICE))
				.simulateLocation(fix);
		SharePreferenceUtil util = new SharePreferenceUtil(main, WlbMiddlewareApplication.SAVE_FILENAME);
		// Key pattern quickmenu_<guid>_<loginid>_<type>; set to true, it adds a tile for type 100.
		util.save("quickmenu_" + WlbMiddlewareApplication.CURRSERVERGUID + "_00001_100", true);
		// Calling onActivityResult directly makes the main screen read the tiles again, putting
		// type 100 at position 2.
		main.onActivityResult(1, Activity.RESULT_OK, null);
		GridView quick = (GridView) main.findViewById(R.id.list_quickmenu);
		quick.getAdapter().getView(2, null, quick).findViewById(R.id.img_menuname).performClick();
		AppTestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent orders = shadowOf(main).getNextStartedActivity();
		assertEquals(ChooseBillWithCtype.class.getName(), orders.getComponent().getClassName());
		// The longitude extra is a string; it is compared as a number with tolerance 1e-9.
		assertEquals(Double.parseDouble(near[0]), Double.parseDouble(orders.getStringExtra("longitude")), 1e-9);
	}

	@Test
	public void logoutAndLoginAgain() throws Exception {
		linked();
		CarSaleMainActivity main = login(new Intent(), "张三", "123");
		main.findViewById(R.id.btn_sysmanagement).performClick();
		ListView menus = dialogList();
		// The logout entry is second to last, checked by its id -506.
		int logout = menus.getAdapter().getCount() - 2;
		assertEquals("-506", ((com.nordenia.wlbcommon.model.SubmenuModel) menus.getAdapter().getItem(logout)).id);
		menus.performItemClick(null, logout, logout);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm button posted before the results are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", WlbMiddlewareApplication.OPERATORID);
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginSysActivity.class.getName(), toLogin.getComponent().getClassName());
		assertTrue(toLogin.getBooleanExtra("isReload", false));
		assertTrue(main.isFinishing());
		// The logout intent carries isReload=true into the new login.
		login(toLogin, "管理员", "123");
		assertEquals("00000", WlbMiddlewareApplication.OPERATORID);
	}

	@Test
	public void baseDataChangeIsDownloadedOncePerLogin() throws Exception {
		// The copy happens before the change, so the phone still holds the old product name and
		// updatetag.
		AppTestEnv.login(server, "00001");
		server.db().execute("update t_base_ptype set fullname = '清泉纯净水(新包装)', updatetag = 2 where typeid = '0000100001'");
		// With this flag set, starting the main screen leads to the download awaited below.
		prefs.save("fromcarsalelogin", true);
		Robolectric.setupActivity(CarSaleMainActivity.class);
		final SQLiteTemplate db = SQLiteTemplate.getDBInstance();
		// Polls the local table until the server's new name arrives.
		AppTestEnv.waitFor(() -> "清泉纯净水(新包装)".equals(
				db.getStringFromSQL("select fullname from t_base_ptype where typeid = '0000100001'", null)));
		// The download request must ask for the product table, with parameter Ptype set to "1".
		assertEquals("1", server.lastRequest("GetDiffData").param("Ptype"));
	}
}
