/*
 * Robolectric tests of LocationOverlayActivity's sign-in flow against a stub ERP server that is
 * started fresh and logged into as 00001 for each test. The main test plants a GPS fix and a
 * canned geocoder address, refreshes the position from the menu, fills the sign-in dialog and
 * reads back the row the server stored. The second test checks that signing in with no position
 * only shows a toast.
 */
package com.nordenia.wlbcarsale.storemanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.location.LocationClient;
import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcarsale.R;

@RunWith(RobolectricTestRunner.class)
public class LocationOverlayActivityTest {

	private ErpServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestEnv.startServer();
		AppTestEnv.login(server, "00001");
	}

	@After
	public void tearDown() {
		// Stopping the server after every test lets each test start its own server with an empty
		// signin table.
		server.stop();
	}

	@Test
	public void signInSendsPositionAddressAndNote() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// This fix supplies the values asserted below, with longitude stored as baidux and
		// latitude as baiduy.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		LocationOverlayActivity screen = Robolectric.setupActivity(LocationOverlayActivity.class);

		Address address = new Address(Locale.CHINA);
		address.setAdminArea("上海市");
		address.setLocality("上海市");
		address.setSubLocality("黄浦区");
		address.setThoroughfare("南京东路");
		// Reflection reaches the activity's private mLocClient and that client's private geocoder,
		// so the Robolectric shadow can return the canned address; renaming either field breaks
		// this test.
		Field client = LocationOverlayActivity.class.getDeclaredField("mLocClient");
		client.setAccessible(true);
		Field geocoder = LocationClient.class.getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		ShadowGeocoder shadowGeocoder = Shadow.extract((Geocoder) geocoder.get(client.get(screen)));
		shadowGeocoder.setFromLocation(Arrays.asList(address));
		shadowOf(screen).clickMenuItem(R.id.actionbutton_updatelocation);
		// Running the main looper's pending work lets the position update finish before sign-in is
		// pressed.
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf(screen).clickMenuItem(R.id.actionbutton_signin);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_detail)).setText("拜访门店");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The submit completes off the calling path, so the test waits until the latest toast
		// shows the success text before it queries the server.
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "提交成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		Map<String, Object> row = server.db().one("select * from signin");
		assertEquals("00001", row.get("loginid"));
		assertEquals("121.4737", row.get("baidux"));
		assertEquals("31.2304", row.get("baiduy"));
		// The expected address joins admin area, locality, sub-locality and thoroughfare with no
		// separators, so the city text appears twice.
		assertEquals("上海市上海市黄浦区南京东路", row.get("address"));
		assertEquals("拜访门店", row.get("details"));
		assertEquals("manualsign", row.get("signfrom"));
	}

	@Test
	public void noSignInBeforeAPositionIsKnown() throws Exception {
		LocationOverlayActivity screen = Robolectric.setupActivity(LocationOverlayActivity.class);
		shadowOf(screen).clickMenuItem(R.id.actionbutton_signin);
		// Without a planted fix or an update click, sign-in shows the noaddress toast and no
		// dialog is created.
		assertEquals(screen.getString(R.string.noaddress), ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
