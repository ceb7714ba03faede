/*
 * Tests the app's background services against a stub ERP server, logged in as operator 00001
 * before each test: which services start and stop, the float window with its overlay permission
 * and shortcut menus, automatic sign-in with position and address, and periodic notice checks.
 * Started services, activities, windows and notifications are read from Robolectric's shadows, and
 * server traffic from the stub's recorded requests. Timing is driven by idling or advancing the
 * main looper and by polling with AppTestEnv.waitFor.
 */
package com.nordenia.wlbcommon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.nordenia.erpstub.ErpServer;
import com.nordenia.erpstub.Handler;
import com.nordenia.erpstub.Json;
import com.nordenia.erpstub.Request;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcarsale.CarSaleMainActivity;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.report.CarSaleDraftReportCound;
import com.nordenia.wlbcarsale.service.FloatWindowService;
import com.nordenia.wlbcommon.search.SearchBTypeActivity;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private ErpServer server;
	private WlbMiddlewareApplication app;

	@Before
	public void setUp() throws Exception {
		server = AppTestEnv.startServer();
		AppTestEnv.login(server, "00001");
		app = WlbMiddlewareApplication.getInstance();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns null once the queue of started services is empty.
	 */
	private String nextStarted(ShadowApplication shadow) {
		Intent intent = shadow.getNextStartedService();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void eachFlagStartsItsServiceAndInitStopsThem() {
		ShadowApplication shadow = shadowOf(app);
		// With the middle flag false, exactly two services are queued: sign-in first, then the
		// float window.
		app.startService(true, false, true);
		assertEquals(SigninService.class.getName(), nextStarted(shadow));
		assertEquals(FloatWindowService.class.getName(), nextStarted(shadow));
		assertNull(nextStarted(shadow));

		new ServiceHelper(app, app, new SharePreferenceUtil(app, WlbMiddlewareApplication.SAVE_FILENAME)).initService();
		List<String> stopped = new ArrayList<String>();
		for (Intent i; (i = shadow.getNextStoppedService()) != null;) {
			stopped.add(i.getComponent().getClassName());
		}
		// Sorted so the check does not depend on the order in which initService stops the three
		// services.
		Collections.sort(stopped);
		assertEquals("[" + FloatWindowService.class.getName() + ", " + MessageService.class.getName() + ", "
				+ SigninService.class.getName() + "]", stopped.toString());
	}

	@Test
	public void floatWindowAsksForItsPermissionAndStaysAfterAMenuIsOpened() throws Exception {
		// Shortcut menus 100, 101 and 102 for the logged-in operator go into the local SQLite
		// database the float window reads.
		for (String menu : new String[] { "100", "101", "102" }) {
			SQLiteTemplate.getDBInstance().getDatabase().execSQL(
					"insert into t_sys_shortcutmenu(loginid, menuid) values(?, ?)", new Object[] { "00001", menu });
		}
		// Overlay permission starts denied, so the first start command must ask for it.
		ShadowSettings.setCanDrawOverlays(false);
		ShadowApplication shadow = shadowOf(app);
		Robolectric.setupActivity(CarSaleMainActivity.class);
		Intent start = null;
		// Keeps the last FloatWindowService start the main screen queued and skips other services.
		for (Intent i; (i = shadow.getNextStartedService()) != null;) {
			start = FloatWindowService.class.getName().equals(i.getComponent().getClassName()) ? i : start;
		}
		// Drains the activities the main screen started, so the next one taken is the permission
		// request.
		while (shadow.getNextStartedActivity() != null) {
			// what the main screen opened
		}
		// The service is built from the captured intent and given start id 1.
		FloatWindowService service = Robolectric.buildService(FloatWindowService.class, start).create()
				.startCommand(0, 1).get();
		Intent ask = shadow.getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
		// The request targets this app's own package through a package URI.
		assertEquals("package:" + app.getPackageName(), ask.getDataString());
		// the float windows come after the main screen's own
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// Windows present before the float window opens; the float window is expected at this
		// index.
		int main = windows.getViews().size();

		ShadowSettings.setCanDrawOverlays(true);
		// Permission is now granted, and a second start command with id 2 shows the float window.
		service.onStartCommand(start, 0, 2);
		// two menus one after the other: small window, big window, a row
		String[][] menus = { { "102", CarSaleDraftReportCound.class.getName(), "0" },
				{ "101", SearchBTypeActivity.class.getName(), "-1" } };
		for (String[] menu : menus) {
			// Clicking the small window replaces it, at the same index, with the big window
			// holding the menu list.
			windows.getViews().get(main).findViewById(R.id.small_window_layout).performClick();
			ListView rows = (ListView) windows.getViews().get(main).findViewById(R.id.listview);
			int row = 0;
			// Rows are found by their id key rather than by fixed position.
			while (!menu[0].equals(((Map<?, ?>) rows.getItemAtPosition(row)).get("id"))) {
				row++;
			}
			rows.performItemClick(null, row, row);
			Intent opened = shadow.getNextStartedActivity();
			assertEquals(menu[1], opened.getComponent().getClassName());
			// -1 is also getIntExtra's fallback, so for menu 101 this check also passes when no
			// pageparam extra is sent.
			assertEquals(Integer.parseInt(menu[2]), opened.getIntExtra("pageparam", -1));
			// After a menu opens, one float window remains and it is the small one again, ready
			// for the next menu.
			assertEquals(main + 1, windows.getViews().size());
			assertNotNull(windows.getViews().get(main).findViewById(R.id.small_window_layout));
		}
		service.onDestroy();
		// Destroying the service removes its float window, leaving only the main screen's windows.
		assertEquals(main, windows.getViews().size());
	}

	@Test
	public void autoSignInSendsThePositionAndAddress() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Provides a GPS fix of latitude 39.9 and longitude 116.4 as the last known location.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		SigninService service = Robolectric.buildService(SigninService.class).create().get();
		// Started with a null intent, as a restarted service would be.
		service.onStartCommand(null, 0, 1);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("北京市");
		address.setLocality("北京市");
		address.setSubLocality("东城区");
		address.setThoroughfare("王府井大街");
		// The geocoder is reached through the service's private fields so its lookup result can be
		// set.
		shadowOf(geocoder(service)).setFromLocation(Collections.singletonList(address));
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.lastRequest("SignIn") != null;
			}
		});
		Request sign = server.lastRequest("SignIn");
		assertEquals("00001", sign.operatorId());
		// baidux carries the longitude and baiduy the latitude.
		assertEquals(116.4, sign.doubleParam("baidux", 0), 1e-6);
		assertEquals(39.9, sign.doubleParam("baiduy", 0), 1e-6);
		// The address is admin area, locality, sublocality and thoroughfare joined with no
		// separators.
		assertEquals("北京市北京市东城区王府井大街", sign.param("address"));
		assertEquals("autosign", sign.param("signfrom"));
	}

	private static Geocoder geocoder(SigninService service) throws Exception {
		// Reads the private client field of the service, then the geocoder field on that client's
		// runtime class.
		Field client = SigninService.class.getDeclaredField("client");
		client.setAccessible(true);
		Object locationClient = client.get(service);
		Field geocoder = locationClient.getClass().getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		return (Geocoder) geocoder.get(locationClient);
	}

	@Test
	public void onlyNoticesNewerThanTheFirstFetchAreNotified() throws Exception {
		// The handler returns this same array on every call, so items added later appear in the
		// next fetch.
		final JsonArray notices = new JsonArray();
		notices.add(Json.obj("title", "旧公告", "ordertime", 1000L));
		server.replace("FreshNewNotice", new Handler() {
			@Override
			public Object handle(Request request) {
				return notices;
			}
		});
		// The first fetch sees only the notice with ordertime 1000, which becomes the baseline and
		// is not notified.
		Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.requests().size() == 1;
			}
		});
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Idling the looper lets any pending notification post before the count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notifications.size());

		notices.add(Json.obj("title", "新品到货", "ordertime", 2000L));
		// Advancing the looper by one INTERVAL triggers the second fetch, which now also holds the
		// notice with ordertime 2000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MessageService.INTERVAL));
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.requests().size() == 2;
			}
		});
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return notifications.size() == 1;
			}
		});
		Notification notification = notifications.getAllNotifications().get(0);
		// Only the notice newer than the baseline is notified, with its title as the text.
		assertEquals("新品到货", notification.extras.getString(Notification.EXTRA_TEXT));
	}
}
