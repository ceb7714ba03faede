/*
 * Robolectric tests of the UsersConfig settings screen and the screens it opens, all run after
 * logging in as 00001 against a fresh stub server. Settings are key/value rows in the local
 * t_sys_config table, read by config and changed by setConfig; rows in t_sys_serverconfig switch
 * features on. A screen reads its settings when it is created, so tests change rows before calling
 * setupActivity and build a new screen to see a later change.
 */
package com.nordenia.wlbcarsale.sysmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcommon.bills.BillConfig;
import com.nordenia.wlbcommon.service.MessageService;
import com.nordenia.wlbcommon.sysmanagement.BillPrintFieldConfig;
import com.nordenia.wlbcommon.sysmanagement.PrintRemoteConfig;
import com.nordenia.wlbmiddleware.baseinfo.BaseInfoActivity;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

@RunWith(RobolectricTestRunner.class)
public class UsersConfigTest {
	private ErpServer server;
	private SQLiteTemplate db;

	@Before
	public void setUp() throws Exception {
		server = AppTestEnv.startServer();
		db = AppTestEnv.login(server, "00001");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String config(String name) {
		// This returns the value column of the row with that name.
		return db.getStringFromSQL("select value from t_sys_config where name = ?", new String[] { name });
	}

	private void setConfig(String name, String value) {
		// The update only changes rows that already exist, so a name with no row is silently left
		// unset.
		db.getDatabase().execSQL("update t_sys_config set value = ? where name = ?", new Object[] { value, name });
	}

	@Test
	public void settingsAreReadAndWritten() {
		setConfig("bpricechange", "true");
		// Paper size 1 is expected to show as 80mm; selecting list position 2 later stores 2 and
		// shows 114mm.
		setConfig("ipapersize", "1");
		setConfig("etype", "00002");
		UsersConfig screen = Robolectric.setupActivity(UsersConfig.class);
		assertTrue(((CheckBox) screen.findViewById(R.id.userconfig_bpricechange)).isChecked());
		assertEquals("80mm", ((TextView) screen.findViewById(R.id.usersconfig_ipapersize)).getText().toString());
		String employee = db.getStringFromSQL("select fullname from t_base_employee where typeid = '00002'", null);
		// The employee label shows the fullname of the employee whose typeid is stored in etype.
		assertEquals(employee, ((TextView) screen.findViewById(R.id.usersconfig_setype)).getText().toString());

		// Each click on a bound checkbox toggles it and writes the new state as the text true or
		// false.
		screen.findViewById(R.id.userconfig_bpricechange).performClick();
		assertEquals("false", config("bpricechange"));
		// pictures need timely prices: checking one checks both
		screen.findViewById(R.id.userconfig_getpicture).performClick();
		assertEquals("true", config("getpicture"));
		assertEquals("true", config("btimelyprice"));
		// unchecking pictures leaves timely prices on
		screen.findViewById(R.id.userconfig_getpicture).performClick();
		assertEquals("false", config("getpicture"));
		assertEquals("true", config("btimelyprice"));
		assertTrue(((CheckBox) screen.findViewById(R.id.userconfig_btimelyprice)).isChecked());

		screen.findViewById(R.id.usersconfig_ipapersize).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		// The dialog's list position is passed as both position and id, and the stored value
		// equals the chosen position.
		items.performItemClick(items.getChildAt(2), 2, 2);
		assertEquals("2", config("ipapersize"));
		assertEquals("114mm", ((TextView) screen.findViewById(R.id.usersconfig_ipapersize)).getText().toString());

		screen.findViewById(R.id.usersconfig_vendor).performClick();
		// The vendor row starts BaseInfoActivity for result; its answer stores the typeid as btype
		// and shows the name.
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(BaseInfoActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("typeid", "0000100001").putExtra("name", "某供应商"));
		assertEquals("0000100001", config("btype"));
		assertEquals("某供应商", ((TextView) screen.findViewById(R.id.usersconfig_vendor)).getText().toString());

		// The delete button clears both the stored employee and its label, leaving an empty string
		// instead of removing the row.
		screen.findViewById(R.id.btn_delete_etype).performClick();
		assertEquals("", config("etype"));
		assertEquals("", ((TextView) screen.findViewById(R.id.usersconfig_setype)).getText().toString());
	}

	@Test
	public void customerOutsideTheOperatorsLimitIsNotShown() {
		// The chosen customer is a leaf (sonnum 0) with bctype 0.
		String customer = db.getStringFromSQL("select typeid from t_base_btype where sonnum = 0 and bctype = 0", null);
		setConfig("ctype", customer);
		// With this server row set to true, the customer label stays empty until the operator has
		// a matching t_base_btypelimit row.
		db.getDatabase().execSQL("insert into t_sys_serverconfig(name, value) values(?, 'true')",
				new Object[] { "客户" });
		UsersConfig screen = Robolectric.setupActivity(UsersConfig.class);
		assertEquals("", ((TextView) screen.findViewById(R.id.usersconfig_scustomer)).getText().toString());

		db.getDatabase().execSQL("insert into t_base_btypelimit(loginid, typeid) values('00001', ?)",
				new Object[] { customer });
		screen = Robolectric.setupActivity(UsersConfig.class);
		assertFalse(((TextView) screen.findViewById(R.id.usersconfig_scustomer)).getText().toString().isEmpty());
	}

	@Test
	public void autoInfoStartsAndStopsTheNoticeService() {
		UsersConfig screen = Robolectric.setupActivity(UsersConfig.class);
		screen.findViewById(R.id.userconfig_autogetinfo).performClick();
		assertEquals("true", config("bautogetinfo"));
		// Turning the option on is expected to start MessageService, and turning it off to stop
		// it.
		Intent started = shadowOf(screen.getApplication()).getNextStartedService();
		assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
		screen.findViewById(R.id.userconfig_autogetinfo).performClick();
		assertEquals("false", config("bautogetinfo"));
		assertEquals(MessageService.class.getName(),
				shadowOf(screen.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void remotePrintShownOnlyWhenTheServerUsesIt() {
		UsersConfig screen = Robolectric.setupActivity(UsersConfig.class);
		// The remote print row is INVISIBLE, not GONE, until the server config enables it.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.ll_printremote).getVisibility());

		db.getDatabase().execSQL("insert into t_sys_serverconfig(name, value) values('useremoteprint', 'true')");
		screen = Robolectric.setupActivity(UsersConfig.class);
		View row = screen.findViewById(R.id.ll_printremote);
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();
		assertEquals(PrintRemoteConfig.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.usersconfig_printset).performClick();
		assertEquals(BillPrintFieldConfig.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.usersconfig_menuset).performClick();
		assertEquals(ShortcutMenuSet.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shortcutMenusListedAndRemoved() {
		db.getDatabase().execSQL("insert into t_sys_shortcutmenu(loginid, menuid, menuname, param) values"
				+ " ('00001', '501', '个性化设置', -1), ('00001', '205', '现金银行', -1)");
		ShortcutMenuSet screen = Robolectric.setupActivity(ShortcutMenuSet.class);
		// 205 is not permitted to 00001
		ListView selected = (ListView) screen.findViewById(R.id.shortmenu_listview1);
		assertEquals(1, selected.getAdapter().getCount());
		// Clicking a listed shortcut deletes its row, so only the unlisted 205 stays in the table.
		selected.performItemClick(selected.getChildAt(0), 0, 0);
		assertEquals(0, selected.getAdapter().getCount());
		assertEquals("205", db.getStringFromSQL("select group_concat(menuid) from t_sys_shortcutmenu", null));
	}

	@Test
	public void printAndBillFieldSettingsAreSaved() {
		PrintRemoteConfig remote = Robolectric.setupActivity(PrintRemoteConfig.class);
		remote.findViewById(com.nordenia.wlbcommon.R.id.printremote_enable).performClick();
		assertEquals("true", config("enableprintremote"));

		BillPrintFieldConfig print = Robolectric.setupActivity(BillPrintFieldConfig.class);
		ListView fields = (ListView) print.findViewById(com.nordenia.wlbcommon.R.id.billconfig_list);
		// The first field is the date field; clicking it turns printfield_date from on to false.
		fields.performItemClick(fields.getChildAt(0), 0, 0);
		assertEquals("false", config("printfield_date"));

		// vchtype 21 selects which bill's field list BillConfig edits and saves.
		Intent allot = new Intent(RuntimeEnvironment.getApplication(), BillConfig.class).putExtra("vchtype", 21);
		BillConfig bill = Robolectric.buildActivity(BillConfig.class, allot).setup().get();
		fields = (ListView) bill.findViewById(com.nordenia.wlbcommon.R.id.billconfig_list);
		fields.performItemClick(fields.getChildAt(1), 1, 1);
		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.actionbar_billconfig_save);
		// Saving writes five field rows for that bill type, and the field unchecked at position 1
		// is the only one with isshow 0.
		assertEquals(5, db.getIntFromSQL("select count(1) from t_sys_billconfig where vchtype = 21", null));
		assertEquals("ktypeid2", db.getStringFromSQL(
				"select fieldname from t_sys_billconfig where vchtype = 21 and isshow = 0", null));
		// A new BillConfig for the same type reloads the saved choices, so position 1 stays
		// unchecked while position 0 stays checked.
		bill = Robolectric.buildActivity(BillConfig.class, allot).setup().get();
		fields = (ListView) bill.findViewById(com.nordenia.wlbcommon.R.id.billconfig_list);
		assertFalse(fields.isItemChecked(1));
		assertTrue(fields.isItemChecked(0));
	}
}
