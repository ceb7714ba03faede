/*
 * Lets the user choose which header fields are shown for one bill type, given as the int extra
 * vchtype, and stores each choice in t_sys_billconfig. onCreate builds a multiple-choice list from
 * fieldsOf, checks every entry, then applies any saved isshow flags. The save menu item writes
 * every field back and closes the screen.
 */
package com.nordenia.wlbcommon.bills;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

/**
 * 单据设置:按单据类型(extra vchtype)设置表头显示哪些字段,保存到 t_sys_billconfig
 */
public class BillConfig extends ActivitySupport {

	private int vchtype;
	private String[] fields;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_config);
		// A missing extra gives 0, which falls to the default branch of both nameOf and fieldsOf.
		vchtype = getIntent().getIntExtra("vchtype", 0);
		setTitle(getString(R.string.BillConfig_sub_title, getString(nameOf(vchtype))));
		fields = fieldsOf(vchtype);
		String[] captions = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			captions[i] = getString(captionOf(fields[i]));
		}
		listView = (ListView) findViewById(R.id.billconfig_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, captions));
		// Must come before the setItemChecked calls below, because ListView ignores setItemChecked
		// while its choice mode is none.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// 没有记录的字段显示
		for (int i = 0; i < fields.length; i++) {
			listView.setItemChecked(i, true);
		}
		db.queryForList(new SQLiteTemplate.RowMapper<Void>() {
			@Override
			public Void mapRow(Cursor cursor, int index) {
				for (int i = 0; i < fields.length; i++) {
					// A row whose fieldname matches no entry is ignored. A matching row leaves its
					// entry checked only when isshow is 1, so a field with no stored row keeps the
					// default checked state.
					if (fields[i].equals(cursor.getString(0))) {
						listView.setItemChecked(i, cursor.getInt(1) == 1);
					}
				}
				return null;
			}
		}, "select fieldname, isshow from t_sys_billconfig where vchtype = ?", new String[] { String.valueOf(vchtype) });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_billconfig, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.actionbar_billconfig_save) {
			for (int i = 0; i < fields.length; i++) {
				ContentValues values = new ContentValues();
				values.put("vchtype", vchtype);
				values.put("fieldname", fields[i]);
				values.put("isshow", listView.isItemChecked(i) ? 1 : 0);
				// replace inserts the row or, when it clashes with an existing unique key,
				// replaces that row. Every field is written whether checked or not, so unchecked
				// fields are stored with isshow 0.
				db.getDatabase().replace("t_sys_billconfig", null, values);
			}
			showToast(R.string.billconfig_saved);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private static int nameOf(int vchtype) {
		switch (vchtype) {
		case 151:
			return R.string.billconfig_saleorder;
		case 11:
			return R.string.billconfig_sale;
		case 45:
			return R.string.billconfig_saleback;
		case 4:
			return R.string.billconfig_gathering;
		// Every other type, 21 included, shares this title string.
		default:
			return R.string.billconfig_allot;
		}
	}

	/** 各类单据的表头字段 */
	private static String[] fieldsOf(int vchtype) {
		switch (vchtype) {
		case 11:
		case 45:
			// Types 11 and 45 share one list and only 21 gets ktypeid2; any other type gets the
			// five-field default.
			return new String[] { "btypeid", "ktypeid", "atypeid", "etypeid", "date", "summary" };
		case 4:
			return new String[] { "btypeid", "etypeid", "date", "summary" };
		case 21:
			return new String[] { "ktypeid", "ktypeid2", "etypeid", "date", "summary" };
		default:
			return new String[] { "btypeid", "ktypeid", "etypeid", "date", "summary" };
		}
	}

	private static int captionOf(String field) {
		if (field.equals("btypeid")) return R.string.billfield_btype;
		if (field.equals("ktypeid")) return R.string.billfield_ktype;
		if (field.equals("ktypeid2")) return R.string.billfield_ktype2;
		if (field.equals("atypeid")) return R.string.billfield_atype;
		if (field.equals("etypeid")) return R.string.billfield_etype;
		if (field.equals("date")) return R.string.billfield_date;
		// Any name not matched above gets the summary caption, not only summary itself.
		return R.string.billfield_summary;
	}
}
