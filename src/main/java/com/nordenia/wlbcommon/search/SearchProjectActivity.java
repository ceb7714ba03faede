/*
 * Finds a product in the local database by the typed key and shows it on three pages: base info,
 * prices and stock spread. Each page receives the same JSON object through updateView. When a
 * search has exactly one match it is shown at once; otherwise the key goes to Ptype, and the
 * typeid that comes back to onActivityResult is shown the same way. The clear button empties the
 * field and sends an empty object, so every page blanks itself.
 */
package com.nordenia.wlbcommon.search;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品查询:按名称、编号或条码找商品(空或多个时打开商品选择),
 * 显示基本信息、价格信息和库存分布
 */
public class SearchProjectActivity extends ActivitySupport {

	private EditText searchText;
	private BaseFragment[] pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wlb_layout_searchproject);
		getActionBar().setTitle(R.string.menu_detail_searchproject);
		searchText = (EditText) findViewById(R.id.edittext_searchtext);
		searchText.setHint(R.string.wlb_searchproject_searchcondition);
		findViewById(R.id.button_searchdelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchText.setText("");
				show(new JSONObject());
			}
		});
		findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKeybord();
				search(searchText.getText().toString().trim());
			}
		});
		// show(JSONObject) walks this array, so every page listed here receives each product.
		pages = new BaseFragment[] { SearchFragmentBaseInfo.getInstance(this), new SearchFragmentPriceMsg(),
				new SearchFragmentStockSpread() };
		getSupportFragmentManager().beginTransaction().replace(R.id.ll_special_basefile, pages[0])
				.replace(R.id.ll_pricemsg, pages[1]).replace(R.id.ll_stockspread, pages[2]).commit();
	}

	/** 名称、编号相似或条码相同的商品只有一个时显示它,否则打开商品选择 */
	private void search(String key) {
		if (key.length() > 0 && db != null) {
			// The key may appear anywhere in the name or user code, but must equal the product
			// barcode or a unit barcode exactly; only rows with sonnum = 0 are searched.
			String like = "%" + key + "%";
			List<String> ids = db.queryForList(new SQLiteTemplate.RowMapper<String>() {
				@Override
				public String mapRow(Cursor cursor, int index) {
					return cursor.getString(0);
				}
			}, "select typeid from t_base_ptype where sonnum = 0 and (fullname like ? or usercode like ? or barcode = ?"
					+ " or typeid in (select ptypeid from t_base_ptypeunit where barcode = ?)) limit 2",
					new String[] { like, like, key, key });
			// limit 2 is enough to tell one match from several. For example, two products whose
			// names contain the key return two ids and fall through to Ptype, as do an empty key
			// and zero matches.
			if (ids.size() == 1) {
				show(ids.get(0));
				return;
			}
		}
		Ptype(key);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PTYPE && resultCode == Activity.RESULT_OK && data != null) {
			show(data.getStringExtra("typeid"));
		}
	}

	private void show(String typeid) {
		JSONObject product = db.queryForObject(new SQLiteTemplate.RowMapper<JSONObject>() {
			@Override
			public JSONObject mapRow(Cursor cursor, int index) {
				JSONObject o = new JSONObject();
				try {
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						// Every column is stored as a string, with NULL turned into an empty
						// string, so pages read numbers with optDouble.
						o.put(cursor.getColumnName(i), cursor.isNull(i) ? "" : cursor.getString(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return o;
			}
		}, "select typeid, usercode, fullname, standard, barcode, unit1, unit2, unit3, preprice1, preprice2, preprice3"
				+ " from t_base_ptype where typeid = ?", new String[] { typeid });
		if (product != null) {
			// The field is replaced by the full name, so after a pick from the list the search box
			// shows the chosen product.
			searchText.setText(product.optString("fullname"));
			show(product);
		}
	}

	private void show(JSONObject product) {
		for (BaseFragment page : pages) {
			page.updateView(product);
		}
	}
}
