/*
 * Tests the password-change screen against a local ERP stub server. Each test starts the server,
 * logs in operator 00001, fills the three password fields and taps the submit menu item. A
 * successful change is checked in three places: the server's user table, the shared preferences
 * and the account's local SQLite database. The screen must then end the session and hand over to
 * the login activity. A wrong old password, or two new passwords that differ, must leave the
 * server's stored password as it was.
 */
package com.nordenia.wlbcommon.userconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
	private ErpServer server;
	private SharePreferenceUtil util;

	@Before
	public void setUp() throws Exception {
		server = AppTestEnv.startServer();
		AppTestEnv.login(server, "00001");
		// Opens the preferences under the application's own file name, so the test reads the same
		// store the screen writes to.
		util = new SharePreferenceUtil(WlbMiddlewareApplication.getInstance(), WlbMiddlewareApplication.SAVE_FILENAME);
		util.setOperatorid("00001");
		util.setIsAutoPasswd(true);
	}

	@After
	public void tearDown() {
		// Stops the server after every test; setUp starts a fresh one, so no test sees another's
		// rows or recorded requests.
		server.stop();
	}

	/**
	 * Builds the activity through its full lifecycle, fills old, new and repeated password in that
	 * order, and taps submit. It returns without waiting, so each caller decides which outcome to
	 * poll for.
	 */
	private ChangePassword submit(String before, String password, String password2) {
		ChangePassword screen = Robolectric.setupActivity(ChangePassword.class);
		((EditText) screen.findViewById(R.id.et_before_password)).setText(before);
		((EditText) screen.findViewById(R.id.et_password)).setText(password);
		((EditText) screen.findViewById(R.id.et_password2)).setText(password2);
		shadowOf(screen).clickMenuItem(R.id.action_submit);
		return screen;
	}

	@Test
	public void passwordChangedOnServerAndLocallyThenBackToLogin() throws Exception {
		final ChangePassword screen = submit("123", "456", "456");
		// The change finishes after the server answers. Asserting before the screen starts
		// finishing could still read the old password.
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// All three stores are compared with the MD5 of the new password, not the plain text.
		String md5 = ComFunc.stringToMD5("456");
		assertEquals(md5, server.db().string("select password from t_sys_loginuser where loginid = '00001'"));
		assertEquals(md5, util.getLoginPassword());
		assertEquals(md5, SQLiteTemplate.getDBInstance(WlbMiddlewareApplication.CURRSERVERGUID).getStringFromSQL(
				"select password from t_sys_loginuser where loginid = '00001'", null));
		// An empty OPERATORID is how the test sees that the session was ended before login
		// reopens.
		assertEquals("", WlbMiddlewareApplication.OPERATORID);
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.nordenia.wlbcarsale.LoginSysActivity", login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isReload", false));
	}

	@Test
	public void wrongOldPasswordKeepsEverything() throws Exception {
		final ChangePassword screen = submit("999", "456", "456");
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both conditions are needed. The recorded request shows the server was asked, and
				// the toast shows the screen has handled the refusal, so the asserts below run
				// after both.
				return server.lastRequest("UserPwdModify") != null && ShadowToast.getLatestToast() != null;
			}
		});
		// The server still holds the hash of "123", the password the first test uses as the
		// correct old one.
		assertEquals(ComFunc.stringToMD5("123"),
				server.db().string("select password from t_sys_loginuser where loginid = '00001'"));
		assertEquals("00001", WlbMiddlewareApplication.OPERATORID);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void differentNewPasswordsAreNotSent() throws Exception {
		// The mismatch is caught before any request. The toast is there at once, no waitFor is
		// needed, and the server never records UserPwdModify.
		submit("123", "456", "457");
		assertEquals("两次新密码不一致", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastRequest("UserPwdModify"));
	}
}
