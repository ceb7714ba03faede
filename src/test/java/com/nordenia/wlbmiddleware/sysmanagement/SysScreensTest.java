/*
 * Checks three system screens with operator 00001 logged in against the stub server. The about
 * screen shows the version text. Confirming logout clears the operator and opens login with
 * isReload. Feedback is refused locally without a phone number and, once one is given, is stored
 * on the server as a row with the operator's login id.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

@RunWith(RobolectricTestRunner.class)
public class SysScreensTest {
	private ErpServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestEnv.startServer();
		AppTestEnv.login(server, "00001");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutActivity screen = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("版本 3.0", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void logoutEndsTheSessionAndOpensLogin() {
		LogoutActivity screen = Robolectric.setupActivity(LogoutActivity.class);
		// Logout needs no server answer, so the cleared operator, the finishing screen and the
		// started login intent are all checked at once.
		screen.findViewById(R.id.logout_comfirm).performClick();
		assertEquals("", WlbMiddlewareApplication.OPERATORID);
		assertTrue(screen.isFinishing());
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.nordenia.wlbcarsale.LoginSysActivity", login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isReload", false));
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		final UserFreedBack screen = Robolectric.setupActivity(UserFreedBack.class);
		((EditText) screen.findViewById(R.id.userfreedback_suggest)).setText("希望增加按品牌查询");
		// Without a phone number the send is stopped on the phone: a toast appears and no
		// UserFeedback request is recorded.
		screen.findViewById(R.id.userfreedback_btnsend).performClick();
		assertEquals(screen.getString(R.string.userfeedback_no_phone), ShadowToast.getTextOfLatestToast());
		assertNull(server.lastRequest("UserFeedback"));

		((EditText) screen.findViewById(R.id.userfreedback_phone)).setText("13800000000");
		screen.findViewById(R.id.userfreedback_btnsend).performClick();
		// With a phone number the send goes to the server, and the screen finishes after it;
		// waiting for that keeps the row query below from running too early.
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// Reads a single feedback row; it must carry the logged-in operator's id, the phone number
		// and the suggestion as typed.
		Map<String, Object> row = server.db().one("select * from t_sys_feedback");
		assertEquals("00001", row.get("loginid"));
		assertEquals("13800000000", row.get("phone"));
		assertEquals("希望增加按品牌查询", row.get("suggest"));
	}
}
