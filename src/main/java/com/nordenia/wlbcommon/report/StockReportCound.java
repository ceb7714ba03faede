/*
 * Collects the conditions for a stock report and opens the report screen. The conditions are a
 * warehouse picked on a selection screen, a product key that is typed or picked, and a show-zero
 * flag. The fields ktypeid, ptypeid and showzero hold this state until a search sends it as Intent
 * extras. onActivityResult fills the ids from selection results, and the text watcher drops
 * ptypeid whenever the key text changes. The search action opens the total-stock or the
 * distribution report, depending on the radio button, and each report gets the same four extras.
 */
package com.nordenia.wlbcommon.report;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;

public class StockReportCound extends ActivitySupport implements
		View.OnClickListener {

	/**
	 * An empty string means no warehouse was chosen, and it is sent unchanged in the extras.
	 */
	private String ktypeid = "";
	/**
	 * This is set only by a product selection result, and it is cleared again by any later edit of
	 * the key text.
	 */
	private String ptypeid = "";

	private EditText baseinfo_edittext_key;

	private TextView tvKtype;
	private CheckBox chkShowZero;
	private Boolean showzero = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stockreportcound);
		getActionBar().setTitle(R.string.report_stock);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(mContext);
		inflater.inflate(R.menu.menu_billsearch, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The clear action resets only the text and ids, so the show-zero checkbox and the radio
		// choice keep their state.
		if (id == R.id.actionbutton_clearsearchcondition) {
			clearQueryCound();
		} else if (id == R.id.actionbutton_search) {
			// A checked stock radio button opens the total report, and any other choice opens the
			// distribution report.
			if (((RadioButton) findViewById(R.id.radiobtn_stock)).isChecked()) {
				searchStock();
			} else {
				searchStockDetail();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		tvKtype = (TextView) findViewById(R.id.textview_kfullname);
		tvKtype.setOnClickListener(this);
		chkShowZero = (CheckBox) findViewById(R.id.checkbox_showzero);
		chkShowZero
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						showzero = isChecked;
					}
				});

		baseinfo_edittext_key = (EditText) findViewById(R.id.edtPtype);

		baseinfo_edittext_key.setHint("存货名称||编号");
		baseinfo_edittext_key.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Editing the key by hand drops the picked product id, so the search sends only
				// the typed text as querystr and does not pair it with an old id.
				ptypeid = "";
			}
		});

	}

	private void searchStock() {
		// 总库存查询
		Intent intent = new Intent();
		intent.putExtra("ktypeid", ktypeid);
		intent.putExtra("ptypeid", ptypeid);
		intent.putExtra("showzero", showzero);
		intent.putExtra("querystr", baseinfo_edittext_key.getText()
				.toString());
		intent.setClass(mContext, StockReportActivity.class);
		mContext.startActivity(intent);
	}

	private void searchStockDetail() {
		// 分布查询
		Intent intent = new Intent();
		intent.putExtra("ktypeid", ktypeid);
		intent.putExtra("ptypeid", ptypeid);
		intent.putExtra("showzero", showzero);
		intent.putExtra("querystr", baseinfo_edittext_key.getText()
				.toString());
		intent.setClass(mContext, StorageDistributeActivity.class);
		mContext.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.textview_kfullname) {
			Ktype();
		} else if (id == R.id.textview_pfullname) {
			Ptype();
		} else if (id == R.id.baseinfo_button_search) {
			// The trimmed key text is passed to the Ptype overload that takes a string.
			Ptype(baseinfo_edittext_key.getText().toString().trim());
		} else if (id == R.id.baseinfo_button_delete) {
			baseinfo_edittext_key.setText("");
		}
	}

	private void clearQueryCound() {
		tvKtype.setText("");
		baseinfo_edittext_key.setText("");
		ptypeid = "";
		ktypeid = "";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed selections leave the current conditions unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_KTYPE) {
				tvKtype.setTag(data.getExtras().getString("typeid"));
				tvKtype.setText(data.getExtras().getString("name"));
				ktypeid = data.getExtras().getString("typeid");
			} else if (requestCode == REQUEST_PTYPE) {
				baseinfo_edittext_key.setTag(data.getExtras()
						.getString("typeid"));
				// setText fires the text watcher, which clears ptypeid, so ptypeid has to be
				// assigned after this line or the picked id would be lost.
				baseinfo_edittext_key.setText(data.getExtras().getString("name"));
				ptypeid = data.getExtras().getString("typeid");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This page name must match the one in onPause so that start and end events pair up.
		StatService.onPageStart(this, "StockReportCoundp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "StockReportCoundp");
	}
}
