/*
 * Screen where the user ticks which header fields show on printed bills. Each tick is stored in
 * t_sys_config under printfield_ plus the field's column name. onCreate builds a multiple-choice
 * list from the caption resources, restores each row's check from the stored value, and writes the
 * new state back on every tap.
 */
package com.nordenia.wlbcommon.sysmanagement;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;

/**
 * 打印项设置:单据打印时显示哪些表头字段,存于 t_sys_config 的 printfield_字段名
 */
public class BillPrintFieldConfig extends ActivitySupport {

	/** 单据打印的表头字段(打印查询中的列名)和名称 */
	private static final String[] FIELDS = { "date", "bfullname", "kfullname", "kfullname2", "dfullname",
			"efullname", "summary" };
	/**
	 * CAPTIONS runs parallel to FIELDS: list row i shows CAPTIONS[i] and saves under FIELDS[i], so
	 * both arrays must keep the same order and length.
	 */
	private static final int[] CAPTIONS = { R.string.billfield_date, R.string.billfield_btype,
			R.string.billfield_ktype, R.string.billfield_ktype2, R.string.billfield_dept, R.string.billfield_etype,
			R.string.billfield_summary };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_config);
		setTitle(R.string.userconfig_printdefault);
		final ListView listView = (ListView) findViewById(R.id.billconfig_list);
		String[] captions = new String[CAPTIONS.length];
		for (int i = 0; i < CAPTIONS.length; i++) {
			captions[i] = getString(CAPTIONS[i]);
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, captions));
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < FIELDS.length; i++) {
			// A field with no stored row starts unchecked, because getConfigByBoolean is false
			// unless the stored text is true.
			listView.setItemChecked(i, getConfigByBoolean("printfield_" + FIELDS[i]));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list toggles the row's check before calling onItemClick, so isItemChecked
				// already gives the new state, saved as the text true or false.
				setConfig("printfield_" + FIELDS[position], String.valueOf(listView.isItemChecked(position)));
			}
		});
	}
}
