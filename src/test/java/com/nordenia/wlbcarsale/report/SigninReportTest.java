/*
 * Checks the sign-in reports: the condition screen searches the server, copies the answer into the
 * local table t_store_signin and starts a per-operator summary or a detail list. From those
 * screens a path action opens the map activity, whose markers are read from its overlays. setUp
 * writes three manual sign-ins on the server for two operators. started waits for the asynchronous
 * search to queue its activity, and rows and mapItems read what the screens show. Later tests also
 * write the local table directly to check how the maps treat positions.
 */
package com.nordenia.wlbcarsale.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

@RunWith(RobolectricTestRunner.class)
public class SigninReportTest {

	private ErpServer server;
	private SQLiteTemplate db;

	@Before
	public void setUp() throws Exception {
		server = AppTestEnv.startServer();
		db = AppTestEnv.login(server, "00000");
		// three manual sign-ins this month: 张三 twice, 李四 once
		signIn("00001", 9, "121.4737", "31.2304", "南京东路");
		signIn("00001", 10, "121.5000", "31.2400", "陆家嘴");
		signIn("00002", 11, "121.4000", "31.2000", "徐家汇");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void signIn(String loginid, int hour, String x, String y, String address) throws Exception {
		// Every sign-in falls on the first day of the current month, so it is inside the report's
		// default range; only the hour differs, which orders them.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		// signdate is stored as epoch milliseconds; the coordinates are strings.
		server.db().execute("insert into signin (loginid, signdate, baidux, baiduy, address, signfrom)"
				+ " values (?, ?, ?, ?, ?, 'manualsign')", loginid, c.getTimeInMillis(), x, y, address);
	}

	private static Intent started(final Activity from) throws Exception {
		// The search answer arrives asynchronously, so the test polls until an activity is queued
		// before taking it.
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(from).getNextStartedActivity();
	}

	private static List<Map<String, Object>> rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			@SuppressWarnings("unchecked")
			Map<String, Object> row = (Map<String, Object>) list.getAdapter().getItem(i);
			rows.add(row);
		}
		return rows;
	}

	private static List<OverlayItem> mapItems(Intent intent) {
		// The map is built from the given intent, and markers are collected from every itemized
		// overlay on its map view, ignoring other overlay types.
		Activity map = Robolectric.buildActivity(com.nordenia.wlbcarsale.storemanagement.Overlay.class, intent)
				.setup().get();
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		for (Overlay overlay : ((MapView) map.findViewById(R.id.bmapView)).getOverlays()) {
			if (overlay instanceof ItemizedOverlay) {
				items.addAll(((ItemizedOverlay<?>) overlay).getAllItem());
			}
		}
		return items;
	}

	@Test
	public void reportListsSignInsPerOperatorInDetailAndOnTheMap() throws Exception {
		SigininReportCound cound = Robolectric.setupActivity(SigininReportCound.class);
		shadowOf(cound).clickMenuItem(R.id.actionbutton_signreport_search);
		Intent intent = started(cound);
		// The search copies all three server rows into the local table that the report screens
		// read.
		assertEquals(3, db.getIntFromSQL("select count(*) from t_store_signin", null));

		SigninReportActivity report = Robolectric.buildActivity(SigninReportActivity.class, intent).setup().get();
		List<Map<String, Object>> rows = rows(report);
		assertEquals(2, rows.size());
		// Rows are one per operator with the sign-in count as a string: the first operator signed
		// in twice, the second once.
		assertEquals("张三", rows.get(0).get("emplloyee"));
		assertEquals("2", rows.get(0).get("number"));
		assertEquals("李四", rows.get(1).get("emplloyee"));
		assertEquals("1", rows.get(1).get("number"));

		// all operators' routes: every sign-in of both operators is a marker
		((RadioButton) report.findViewById(R.id.radiobtn_allpeople)).setChecked(true);
		// In all-operators mode every sign-in becomes a marker: 2 + 1 = 3.
		shadowOf(report).clickMenuItem(R.id.actionbutton_signinpath);
		List<OverlayItem> items = mapItems(shadowOf(report).getNextStartedActivity());
		assertEquals(3, items.size());

		// latest points: one marker per operator, for the report's range
		((RadioButton) ((android.widget.RadioGroup) report.findViewById(R.id.radiobtn_allpeople).getParent())
				.getChildAt(1)).setChecked(true);
		// The second option of the same radio group asks for the latest point per operator, which
		// gives two markers, one per operator.
		shadowOf(report).clickMenuItem(R.id.actionbutton_signinpath);
		Intent latest = shadowOf(report).getNextStartedActivity();
		// The map request keeps the report's date range.
		assertEquals(intent.getStringExtra("startDate"), latest.getStringExtra("startDate"));
		assertEquals(intent.getStringExtra("endDate"), latest.getStringExtra("endDate"));
		items = mapItems(latest);
		assertEquals(2, items.size());

		((ListView) report.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		// Tapping the first summary row opens that operator's details.
		SigninDetailsReportActivity details = Robolectric
				.buildActivity(SigninDetailsReportActivity.class, shadowOf(report).getNextStartedActivity()).setup().get();
		assertEquals("张三", ((TextView) details.findViewById(R.id.tv_emplloyee)).getText().toString());
		rows = rows(details);
		assertEquals(2, rows.size());
		// The details list puts the newer sign-in first: the 10 o'clock one comes before the 9
		// o'clock one.
		assertEquals("陆家嘴", rows.get(0).get("address"));
		// The stored source value manualsign is shown as its Chinese label.
		assertEquals("手动签到", rows.get(0).get("signfrom"));

		shadowOf(details).clickMenuItem(R.id.actionbutton_signinpath);
		items = mapItems(shadowOf(details).getNextStartedActivity());
		assertEquals(2, items.size());
		// The map shows the earlier sign-in first, the reverse of the list; coordinates become
		// integer microdegrees, so 31.2304 → 31230400.
		assertEquals(31230400, items.get(0).getPoint().getLatitudeE6());
		assertEquals(121473700, items.get(0).getPoint().getLongitudeE6());
		// Opening the path from the details screen also closes that screen.
		assertTrue(details.isFinishing());
	}

	@Test
	public void detailModeAsksForTheNamedOperatorOnly() throws Exception {
		SigininReportCound cound = Robolectric.setupActivity(SigininReportCound.class);
		((RadioButton) cound.findViewById(R.id.radiobtn_signin_detail)).setChecked(true);
		EditText salesman = (EditText) cound.findViewById(R.id.et_salesman);
		// The name is typed into a focused field, as a user would, before searching.
		salesman.requestFocus();
		salesman.setText("李四");
		shadowOf(cound).clickMenuItem(R.id.actionbutton_signreport_search);
		Intent intent = started(cound);
		assertEquals(SigninDetailsReportActivity.class.getName(), intent.getComponent().getClassName());
		// The typed name is resolved to the operator's login id, and only that operator's sign-ins
		// are copied locally.
		assertEquals("00002", intent.getStringExtra("employeeid"));
		assertEquals(1, db.getIntFromSQL("select count(*) from t_store_signin", null));
		SigninDetailsReportActivity details = Robolectric.buildActivity(SigninDetailsReportActivity.class, intent)
				.setup().get();
		assertEquals("徐家汇", rows(details).get(0).get("address"));
	}

	@Test
	public void emptyAnswerClearsTheOldResult() throws Exception {
		SigininReportCound cound = Robolectric.setupActivity(SigininReportCound.class);
		shadowOf(cound).clickMenuItem(R.id.actionbutton_signreport_search);
		started(cound);
		assertEquals(3, db.getIntFromSQL("select count(*) from t_store_signin", null));

		((Spinner) cound.findViewById(R.id.spinner_signfrom)).setSelection(3); // 自动签到
		shadowOf(cound).clickMenuItem(R.id.actionbutton_signreport_search);
		Intent intent = started(cound);
		// The spinner choice is sent to the server as signfrom autosign, and none of the sign-ins
		// match it.
		assertTrue(server.lastRequest("GetSignList").param("json").contains("\"signfrom\":\"autosign\""));
		assertEquals(cound.getString(R.string.nodatafound), ShadowToast.getTextOfLatestToast());
		// An empty answer still replaces the local table, leaving it with no rows instead of the
		// three from the first search.
		assertEquals(0, db.getIntFromSQL("select count(*) from t_store_signin", null));
		SigninReportActivity report = Robolectric.buildActivity(SigninReportActivity.class, intent).setup().get();
		// The report is still opened on an empty answer and shows no rows.
		assertEquals(0, rows(report).size());
	}

	@Test
	public void mapWithoutPointsCanBeClearedAndReset() throws Exception {
		Intent intent = new Intent().putExtra("loginid", "00001");
		com.nordenia.wlbcarsale.storemanagement.Overlay map = Robolectric
				.buildActivity(com.nordenia.wlbcarsale.storemanagement.Overlay.class, intent).setup().get();
		// With no sign-ins for this login id locally, the map opens with a notrajectory toast.
		assertEquals(map.getString(R.string.notrajectory), ShadowToast.getTextOfLatestToast());
		map.findViewById(R.id.clear).performClick();
		map.findViewById(R.id.reset).performClick();
		// Clear and reset work on an empty map, and reset leaves the clear button enabled.
		assertTrue(map.findViewById(R.id.clear).isEnabled());
	}

	@Test
	public void signInsWithoutAPositionAreLeftOffTheMaps() throws Exception {
		String insert = "insert into t_store_signin (loginid, loginname, details, address, date, mobileno, baidux, baiduy)"
				+ " values ('00001', '张三', '', '', ?, '', ?, ?)";
		db.getDatabase().execSQL(insert, new Object[] { "2026-12-01 09:00", "121.4737", "31.2304" });
		// This row has empty coordinates, so it cannot become a marker.
		db.getDatabase().execSQL(insert, new Object[] { "2026-12-01 10:00", "", "" });
		Intent intent = new Intent().putExtra("loginid", "00001");
		// Only the row with a position becomes a marker.
		assertEquals(1, mapItems(intent).size());
		Activity twin = Robolectric.buildActivity(com.nordenia.wlbcommon.storemanagement.Overlay.class, intent).setup().get();
		// The common map activity opens with the same intent and stays open.
		assertTrue(!twin.isFinishing());
	}
}
