/*
 * Drives the shared framework pieces the way report screens use them. The receivable-report filter
 * opens the customer picker for a result, and the picker lists and searches local customer rows.
 * Its chosen row is fed back to the filter, which then passes the customer's id on to the report
 * screen. A second test stops the server first and expects the connection-error string as a toast.
 */
package com.nordenia.wlbmiddleware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.report.CtypeReceivableCound;
import com.nordenia.wlbcarsale.report.CtypeReceivableReportActivity;
import com.nordenia.wlbcarsale.report.ctype.ArtotalAccountBill;
import com.nordenia.wlbmiddleware.baseinfo.BaseInfoActivity;

/** The framework as the screens use it: pickers over local data, and a refused connection. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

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
	public void customerPickerSearchesLocalRowsAndReturnsTheChosenOne() throws Exception {
		CtypeReceivableCound cound = Robolectric.setupActivity(CtypeReceivableCound.class);
		cound.findViewById(R.id.textview_cfullname).performClick();
		ShadowActivity.IntentForResult request = shadowOf(cound).getNextStartedActivityForResult();
		// The request code is pinned so that the receiveResult below reaches the same handler the
		// screen set up.
		assertEquals(6, request.requestCode);

		// Builds the picker from the intent the filter screen started, so it lists what that
		// screen asked for.
		BaseInfoActivity picker = Robolectric.buildActivity(BaseInfoActivity.class, request.intent).setup().get();
		ListView list = (ListView) picker.findViewById(com.nordenia.wlbmiddleware.R.id.baseinfo_listview);
		// The adapter's count includes footer views, so they are subtracted. Nine local customer
		// rows are expected before any search.
		assertEquals(9, list.getAdapter().getCount() - list.getFooterViewsCount());
		((EditText) picker.findViewById(com.nordenia.wlbmiddleware.R.id.baseinfo_edittext_key)).setText("惠民");
		picker.findViewById(com.nordenia.wlbmiddleware.R.id.baseinfo_button_search).performClick();
		// Searching for the key narrows the same list to one row. The search runs over local data,
		// with no waiting.
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		shadowOf(list).performItemClick(0);
		// Tapping the row sets RESULT_OK and an intent whose "name" and "typeid" extras are read
		// below.
		Intent chosen = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		// Hands the picker's result back to the filter screen, as the system would after the
		// picker finishes.
		shadowOf(cound).receiveResult(request.intent, Activity.RESULT_OK, chosen);
		assertEquals(chosen.getStringExtra("name"), ((TextView) cound.findViewById(R.id.textview_cfullname)).getText().toString());
		cound.findViewById(R.id.actionbutton_search).performClick();
		Intent report = shadowOf(cound).getNextStartedActivity();
		assertEquals(CtypeReceivableReportActivity.class.getName(), report.getComponent().getClassName());
		// The chosen row's typeid travels to the report under the extra name "ctypeid".
		assertEquals(chosen.getStringExtra("typeid"), report.getStringExtra("ctypeid"));
	}

	@Test
	public void refusedConnectionReachesTheErrorListener() throws Exception {
		// The server is stopped before the bill screen starts, so its request finds nothing
		// listening.
		server.stop();
		Robolectric.buildActivity(ArtotalAccountBill.class,
				new Intent().putExtra("vchcode", "1").putExtra("vchtype", "11").putExtra("vchname", "销售单")).setup();
		// The expected text is read from the app's resources, so the comparison uses whatever that
		// string resource holds.
		final String expected = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.connect_error);
		AppTestEnv.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}
}
