/*
 * Tests the server-link screen opened from login. setUp adds one server entry pointing at the stub
 * through the add dialog. The tests then tap that entry to link it and compare the downloaded
 * local tables with the server's, and edit the entry through the long-click dialog. An edit that
 * keeps the address keeps the link; one that changes the port drops it.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

@RunWith(RobolectricTestRunner.class)
public class LinkSetParentActivityTest {

	private ErpServer server;
	private LinkSetParentActivity screen;
	private ListView list;

	@Before
	public void setUp() {
		server = AppTestEnv.startServer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkSetParentActivity.class);
		// Opened with isLogin set to true, as the login screen would open it.
		screen = Robolectric.buildActivity(LinkSetParentActivity.class, intent.putExtra("isLogin", true)).setup().get();
		list = (ListView) screen.findViewById(R.id.linkset_lv_server);
		screen.findViewById(R.id.linkset_btn_add).performClick();
		fillServerDialog("总部", "127.0.0.1", String.valueOf(server.getPort()));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Fills the most recent alert dialog and confirms it. Idling the main looper runs the list
	 * refresh the dialog posted, so the callers' asserts see the new row.
	 */
	private void fillServerDialog(String name, String address, String port) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.serverconfig_edt_name)).setText(name);
		((EditText) dialog.findViewById(R.id.serverconfig_edt_address)).setText(address);
		((EditText) dialog.findViewById(R.id.serverconfig_edt_port)).setText(port);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the memo of a list row's map. String.valueOf turns a missing memo into the text
	 * "null", not an exception.
	 */
	private String memo(int position) {
		return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(position)).get("memo"));
	}

	@Test
	public void linkingAServerDownloadsItsAccount() throws Exception {
		list.performItemClick(null, 0, 0);
		AppTestEnv.waitFor(() -> "基础资料已更新".equals(ShadowToast.getTextOfLatestToast()));

		String guid = server.db().string("select value from t_sys_serverconfig where name = 'ServerGUID'");
		SQLiteTemplate sys = SQLiteTemplate.getSysDBInstance();
		// Linking stores the server's GUID in the system database and marks that row as current.
		assertEquals(guid, sys.getStringFromSQL("select guid from t_sys_serverlist where name = '总部' and current = 1", null));
		assertTrue(memo(0).endsWith("已连接"));
		SQLiteTemplate local = SQLiteTemplate.getDBInstance(guid);
		for (String table : new String[] { "t_sys_loginuser", "t_base_menu", "t_base_menulimit", "t_sys_serverconfig",
				"t_base_ptype", "t_base_ptypeunit", "t_base_btype", "t_base_employee", "t_base_stock",
				"t_base_department", "t_base_atypecw" }) {
			// Uses the table name as the failure message, so a mismatch shows which table's row
			// count differs.
			assertEquals(table, server.db().number("select count(*) from " + table),
					local.getIntFromSQL("select count(*) from " + table, null));
		}
		// The stored password hash arrives unchanged from the server.
		assertEquals("202cb962ac59075b964b07152d234b70",
				local.getStringFromSQL("select password from t_sys_loginuser where loginid = '00001'", null));
		assertEquals("24", local.getStringFromSQL("select unitrate1 from t_base_ptype where typeid = '0000100001'", null));
	}

	@Test
	public void editingKeepsTheLinkUnlessTheAddressChanges() throws Exception {
		list.performItemClick(null, 0, 0);
		AppTestEnv.waitFor(() -> "基础资料已更新".equals(ShadowToast.getTextOfLatestToast()));

		// A long click on row 0 opens the same dialog, filled for editing.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		fillServerDialog("北京总部", "127.0.0.1", String.valueOf(server.getPort()));
		// Renaming alone keeps the row current, and its name gets the current-server suffix.
		assertEquals("北京总部（当前）", ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));
		assertTrue(memo(0).endsWith("已连接"));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Changing only the port drops the link, and the memo shows the new address and port.
		fillServerDialog("北京总部", "127.0.0.1", "1");
		assertEquals("127.0.0.1:1 未连接", memo(0));
	}
}
