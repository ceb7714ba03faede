/*
 * Checks the business partner search screen against a stub ERP server as operator 00001. A
 * customer found by name shows its receivable, and a vendor found by code shows its payable with
 * the previous-receivable row hidden. Expected amounts come from the server's database, and the
 * vendor's is raised by a bill added before the screen opens.
 */
package com.nordenia.wlbcommon.search;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcommon.R;

@RunWith(RobolectricTestRunner.class)
public class SearchBTypeTest {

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

	private static String text(SearchBTypeActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void customerShowsReceivableAndVendorItsPayable() throws Exception {
		// A type 34 bill for vendor 0000500001 with total 500 and accounttotal 200 leaves 300
		// unpaid, added to the vendor's aptotal.
		server.db().execute("insert into billndx (vchtype, number, date, btypeid, ktypeid, loginid, total, accounttotal,"
				+ " account, state) values (34, 'JH-1', '2026-12-01', '0000500001', '00001', '00000', 500, 200, '00001', 2)");
		final SearchBTypeActivity screen = Robolectric.setupActivity(SearchBTypeActivity.class);
		((EditText) screen.findViewById(R.id.edittext_searchtext)).setText("惠民");
		screen.findViewById(R.id.button_search).performClick();
		assertEquals("东四惠民超市", text(screen, R.id.searchdept_fullname));
		assertEquals("客户", text(screen, R.id.searchdept_type));
		// The customer's expected receivable is read from the database rather than fixed in the
		// test.
		String receivable = server.db().string("select artotal from t_base_btype where typeid = '0000100002'");
		// The amount is filled after the name, so the test waits for it before comparing.
		AppTestEnv.waitFor(() -> text(screen, R.id.searchdept_artotal).length() > 0);
		assertEquals(Double.parseDouble(receivable), Double.parseDouble(text(screen, R.id.searchdept_artotal)), 0.001);

		((EditText) screen.findViewById(R.id.edittext_searchtext)).setText("V0101");
		screen.findViewById(R.id.button_search).performClick();
		// For a vendor the same amount field is labelled as payable.
		assertEquals("应付款", text(screen, R.id.searchdept_artotal_label));
		assertEquals(View.GONE, screen.findViewById(R.id.searchdept_preartotal_row).getVisibility());
		double opening = Double.parseDouble(server.db().string("select aptotal from t_base_btype where typeid = '0000500001'"));
		AppTestEnv.waitFor(() -> text(screen, R.id.searchdept_artotal).length() > 0);
		// Expected payable is aptotal + 500 - 200, i.e. opening + 300.
		assertEquals(opening + 300, Double.parseDouble(text(screen, R.id.searchdept_artotal)), 0.001);
	}
}
