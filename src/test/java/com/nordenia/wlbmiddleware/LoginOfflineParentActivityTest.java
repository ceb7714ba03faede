package com.nordenia.wlbmiddleware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginOfflineParentActivityTest {

	private ErpServer server;
	private String guid;
	private SharePreferenceUtil prefs;
	/**
	 * The demo server's address and port are static, so they are saved here and restored in
	 * tearDown; later tests in the same run would otherwise inherit a changed value.
	 */
	private String demoIp;
	private String demoPort;

	@Before
	public void setUp() throws Exception {
		server = AppTestEnv.startServer();
		// the login's own default file name is checked: prefs below use the name it must give
		WlbMiddlewareApplication.SAVE_FILENAME = null;
		// Cleared so the login uses its own version. A test that sets it back to null afterwards
		// does not leave a value behind.
		WlbMiddlewareApplication.VERSION_TOSERVER = null;
		demoIp = WlbMiddlewareApplication.TESTSERVERIP;
		demoPort = WlbMiddlewareApplication.TESTSERVERPORT;
		// the linked test server is at 127.0.0.1; keep the demo server apart from it
		WlbMiddlewareApplication.TESTSERVERIP = "demo.invalid";
		prefs = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "saveFileNamecarsale");
		// The stub server's account GUID; the local database for this account is opened under this
		// name.
		guid = server.db().string("select value from t_sys_serverconfig where name = 'ServerGUID'");
	}

	@After
	public void tearDown() {
		// These statics outlive a test, so every one a test may change is reset here, including
		// both operator id copies.
		server.stop();
		WlbMiddlewareApplication.TESTSERVERIP = demoIp;
		WlbMiddlewareApplication.TESTSERVERPORT = demoPort;
		WlbMiddlewareApplication.VERSION_TOSERVER = null;
		WlbMiddlewareApplication.OPERATORID = "";
		Constants.OPERATORID = "";
	}

	/** The account of the test server is on the phone and chosen on the login screen. */
	private LoginOfflineParentActivity openWithServerChosen() throws Exception {
		// Logging in as 00000 first puts the account's data on the phone. OPERATORID is then
		// cleared so the screen opens logged out.
		AppTestEnv.login(server, "00000");
		WlbMiddlewareApplication.OPERATORID = "";
		prefs.setLoginchooseservername("测试账套");
		prefs.setLoginchooseserverip("127.0.0.1");
		prefs.setLoginchooseserverport(String.valueOf(server.getPort()));
		prefs.setLoginchooseserverguid(guid);
		return Robolectric.setupActivity(LoginOfflineParentActivity.class);
	}

	/**
	 * Types user and password and taps login. It does not wait, because some outcomes are toasts
	 * shown at once and others come after a server reply.
	 */
	private void login(LoginOfflineParentActivity screen, String user, String password) {
		((EditText) screen.findViewById(R.id.login_edittext_id)).setText(user);
		((EditText) screen.findViewById(R.id.login_edittext_psw)).setText(password);
		screen.findViewById(R.id.login_btn_login).performClick();
	}

	@Test
	public void rightPasswordLogsInAndLaterLogsInByItself() throws Exception {
		login(openWithServerChosen(), "张三", "123");
		// Login has finished only when the auto-password flag turns true. Checking the request
		// before that could find no getversion yet.
		AppTestEnv.waitFor(() -> prefs.getIsAutoPasswd());
		// With VERSION_TOSERVER cleared, the version request still carries 23, and it is sent
		// under operator 00001.
		assertEquals("23", server.lastRequest("getversion").param("version"));
		assertEquals("00001", server.lastRequest("getversion").operatorId());
		assertEquals("00001", Constants.OPERATORID);
		assertEquals("张三", WlbMiddlewareApplication.LOGINNAME);
		assertEquals(guid, WlbMiddlewareApplication.CURRSERVERGUID);

		WlbMiddlewareApplication.OPERATORID = "";
		Intent reload = new Intent(RuntimeEnvironment.getApplication(), LoginOfflineParentActivity.class);
		// With isReload set, the screen must not log in by itself, so OPERATORID stays empty.
		Robolectric.buildActivity(LoginOfflineParentActivity.class, reload.putExtra("isReload", true)).setup();
		assertEquals("", WlbMiddlewareApplication.OPERATORID);
		// A plain start logs in again from the saved preferences and restores operator 00001 with
		// no typing.
		Robolectric.setupActivity(LoginOfflineParentActivity.class);
		assertEquals("00001", WlbMiddlewareApplication.OPERATORID);
	}

	@Test
	public void wrongPasswordUnknownUserAndMissingServerAreRefused() throws Exception {
		LoginOfflineParentActivity screen = openWithServerChosen();
		// Wrong password and unknown user are both refused locally, so each toast can be checked
		// immediately.
		login(screen, "张三", "456");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		login(screen, "王五", "123");
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		// With no account GUID saved, the user button reports that the phone holds no account
		// data.
		prefs.setLoginchooseserverguid("");
		screen.findViewById(R.id.login_imgbtn_user).performClick();
		assertEquals("本机没有账套数据，请先在设置中连接服务器", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.login_edittext_ac)).setText("");
		login(screen, "张三", "123");
		assertEquals("没有找到所选账套，请重新选择", ShadowToast.getTextOfLatestToast());
		// None of the four refusals sent a version request or set an operator.
		assertNull(server.lastRequest("getversion"));
		assertEquals("", WlbMiddlewareApplication.OPERATORID);
	}

	@Test
	public void versionAnswersDecideWhetherLoginGoesOn() throws Exception {
		final LoginOfflineParentActivity screen = openWithServerChosen();
		login(screen, "张三", "123");
		AppTestEnv.waitFor(() -> prefs.getIsAutoPasswd());

		// A phone version of 24, above the server's 23, is refused and clears the auto-password
		// flag.
		WlbMiddlewareApplication.VERSION_TOSERVER = "24";
		screen.loginProcess();
		AppTestEnv.waitFor(() -> !prefs.getIsAutoPasswd());
		assertEquals("手机端版本高于服务器，请先升级服务器", ShadowToast.getTextOfLatestToast());

		WlbMiddlewareApplication.VERSION_TOSERVER = "22";
		server.db().execute("update t_sys_serverconfig set value = '22' where name = 'ApkVersion'");
		// The flag is set back to true so that the next wait observes this attempt's refusal, not
		// the previous one.
		prefs.setIsAutoPasswd(true);
		screen.loginProcess();
		AppTestEnv.waitFor(() -> !prefs.getIsAutoPasswd());
		// With the phone at 22 the account's version 23 is higher, and the toast names both
		// numbers.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("账套版本(23)高于手机版本(22)"));

		// Once ApkVersion is 23 the screen downloads the package and starts an install view. The
		// downloaded file must be byte-for-byte the server's apk, and the flag stays false.
		server.db().execute("update t_sys_serverconfig set value = '23' where name = 'ApkVersion'");
		screen.loginProcess();
		AppTestEnv.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(server.file("apk/carsale.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertFalse(prefs.getIsAutoPasswd());

		// With the server stopped, the same call still ends with the flag set true.
		server.stop();
		screen.loginProcess();
		AppTestEnv.waitFor(() -> prefs.getIsAutoPasswd());
	}

	@Test
	public void demoAccountDownloadsItsDataAndLogsIn() throws Exception {
		// Points the demo server at the stub for this test only; tearDown restores the saved
		// values.
		WlbMiddlewareApplication.TESTSERVERIP = "127.0.0.1";
		WlbMiddlewareApplication.TESTSERVERPORT = String.valueOf(server.getPort());
		Robolectric.setupActivity(LoginOfflineParentActivity.class).findViewById(R.id.tv_yszt).performClick();
		AppTestEnv.waitFor(() -> prefs.getIsAutoPasswd());

		// The demo account is fetched with guid "demo" and stored in a local database named
		// "demo".
		assertEquals("demo", server.lastRequest("GetDiffData").param("guid"));
		SQLiteTemplate demo = SQLiteTemplate.getDBInstance("demo");
		// Three login users and every server btype row arrive, and the demo login uses operator
		// 00000.
		assertEquals(3, demo.getIntFromSQL("select count(*) from t_sys_loginuser", null));
		assertEquals(server.db().number("select count(*) from t_base_btype"),
				demo.getIntFromSQL("select count(*) from t_base_btype", null));
		assertEquals("00000", Constants.OPERATORID);
		assertEquals("demo", WlbMiddlewareApplication.CURRSERVERGUID);
	}

	@Test
	public void demoAccountHeldInAnOlderVersionIsDownloadedAgain() throws Exception {
		WlbMiddlewareApplication.TESTSERVERIP = "127.0.0.1";
		WlbMiddlewareApplication.TESTSERVERPORT = String.valueOf(server.getPort());
		Robolectric.setupActivity(LoginOfflineParentActivity.class).findViewById(R.id.tv_yszt).performClick();
		AppTestEnv.waitFor(() -> prefs.getIsAutoPasswd());
		SQLiteTemplate demo = SQLiteTemplate.getDBInstance("demo");
		// Lowering the local DBVersion makes the held demo data older than the server's.
		demo.getDatabase().execSQL("update t_sys_serverconfig set value = '22' where name = 'DBVersion'");

		// Recorded requests and the flag are reset so that lastRequest and the wait see only the
		// second tap.
		server.clearRequests();
		prefs.setIsAutoPasswd(false);
		Robolectric.setupActivity(LoginOfflineParentActivity.class).findViewById(R.id.tv_yszt).performClick();
		AppTestEnv.waitFor(() -> prefs.getIsAutoPasswd());
		assertEquals("demo", server.lastRequest("GetDiffData").param("guid"));
		// The second tap downloaded again, and the local DBVersion is back at 23.
		assertEquals("23", demo.getStringFromSQL("select value from t_sys_serverconfig where name = 'DBVersion'", null));
	}

	@Test
	public void updateDownloadsOnlyNewerBaseDataAndReplacesTheRest() throws Exception {
		LoginOfflineParentActivity screen = openWithServerChosen();
		SQLiteTemplate local = SQLiteTemplate.getDBInstance(guid);
		// Three differences are set up: a ptype row is deleted locally, an extra local menulimit
		// row is added, and a server ptype is renamed with updatetag 2.
		local.getDatabase().execSQL("delete from t_base_ptype where typeid = '0000200003'");
		local.getDatabase().execSQL("insert into t_base_menulimit(loginid, menuid) values('00002', '4')");
		server.db().execute("update t_base_ptype set fullname = '清泉纯净水1.5L', updatetag = 2 where typeid = '0000100001'");

		// Called directly on the screen; completion is detected by its toast.
		screen.updateServer(null);
		AppTestEnv.waitFor(() -> "基础资料已更新".equals(ShadowToast.getTextOfLatestToast()));
		// The request carries Ptype "1"; only rows the server marks newer are then expected to
		// change.
		assertEquals("1", server.lastRequest("GetDiffData").param("Ptype"));
		assertEquals("清泉纯净水1.5L",
				local.getStringFromSQL("select fullname from t_base_ptype where typeid = '0000100001'", null));
		// The locally deleted ptype is not brought back, so ptype rows are updated, not replaced.
		assertFalse(local.isExistsBySQL("select 1 from t_base_ptype where typeid = '0000200003'", null));
		// menulimit, by contrast, is replaced as a whole: the extra local row is gone and the
		// counts match the server.
		assertEquals(server.db().number("select count(*) from t_base_menulimit"),
				local.getIntFromSQL("select count(*) from t_base_menulimit", null));
	}

	@Test
	public void backTwiceLogsOut() {
		LoginOfflineParentActivity screen = Robolectric.setupActivity(LoginOfflineParentActivity.class);
		screen.onBackPressed();
		// The first back press does not finish the screen; only a second one does.
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}
}
