/*
 * Shows a searchable, paged list of one kind of local base record, chosen by the basetype extra,
 * and returns the tapped record. refreshListView clears mList and loads offset 0; the
 * LoadMoreListView calls buildBaseData with later offsets, and each call appends up to
 * countPerPage rows and reports the filtered total. Tapping a row returns its typeid, name and
 * usercode with RESULT_OK.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.BaseInfo;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;

/**
 * 基本信息选择:按extra basetype列出本地的商品、客户、供应商、职员、仓库或账户,
 * 可搜索、分页加载;选中后返回 typeid、name、usercode
 */
public class BaseInfoActivity extends ActivitySupportParent {

	public static final String PTYPE = "ptype";
	public static final String CTYPE = "ctype";
	public static final String BTYPE = "btype";
	public static final String ETYPE = "etype";
	public static final String KTYPE = "ktype";
	public static final String ATYPE = "atype";

	protected boolean isMulSelect = false;
	protected List<BaseInfo> mList = new ArrayList<BaseInfo>();
	protected CheckBox mcbxShowPre;
	protected LoadMoreListView mListView;
	protected boolean shouldHideStandardAndType = true;
	protected EditText mtxtSearch;
	protected Button mbtnSearch;
	protected int countPerPage = 20;
	protected BaseAdapter mAdapter;

	private String basetype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseinfo);
		basetype = getIntent().getStringExtra("basetype");
		if (basetype != null) {
			setTitle(getString(titleOf(basetype)));
			// Standard and type show only for PTYPE; for other types a row shows them only when
			// its isShowPre is set.
			shouldHideStandardAndType = !PTYPE.equals(basetype);
		}
		setupViews();
		// 预收应收只在自带数据的子类(如按位置选客户)中显示
		mcbxShowPre.setVisibility(basetype == null ? View.VISIBLE : View.GONE);
		// An optional "key" extra pre-fills the search, so the first page is already filtered.
		String key = getIntent().getStringExtra("key");
		if (key != null) {
			mtxtSearch.setText(key);
		}
		refreshListView();
	}

	/**
	 * Any other value, null included, gets the account title.
	 */
	private static int titleOf(String basetype) {
		if (PTYPE.equals(basetype)) return R.string.baseinfo_title_ptype;
		if (CTYPE.equals(basetype)) return R.string.baseinfo_title_ctype;
		if (BTYPE.equals(basetype)) return R.string.baseinfo_title_btype;
		if (ETYPE.equals(basetype)) return R.string.baseinfo_title_etype;
		if (KTYPE.equals(basetype)) return R.string.baseinfo_title_ktype;
		return R.string.baseinfo_title_atype;
	}

	protected void setupViews() {
		mtxtSearch = (EditText) findViewById(R.id.baseinfo_edittext_key);
		mbtnSearch = (Button) findViewById(R.id.baseinfo_button_search);
		mcbxShowPre = (CheckBox) findViewById(R.id.baseinfo_checkbox_showpre);
		mListView = (LoadMoreListView) findViewById(R.id.baseinfo_listview);
		mAdapter = new BaseInfoAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setListItem(mList);
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int offset) {
				buildBaseData(offset);
			}
		});
		mbtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshListView();
			}
		});
		findViewById(R.id.baseinfo_button_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mtxtSearch.setText("");
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BaseInfo info = mList.get(position);
				Intent intent = new Intent();
				intent.putExtra("typeid", info.getBaseTypeid());
				intent.putExtra("name", info.getBaseFullName());
				intent.putExtra("usercode", info.getBaseUserCode());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/** 重新查询第一页 */
	protected void refreshListView() {
		// Clearing before loading offset 0 keeps the offsets in line with mList.size().
		mList.clear();
		mAdapter.notifyDataSetChanged();
		buildBaseData(0);
	}

	/** 从offset起加载一页本地数据 */
	protected void buildBaseData(int offset) {
		// db comes from the base class; without it the list is told there are 0 rows.
		if (db == null) {
			mListView.loadComplete(0);
			return;
		}
		String table, extra, filter = "";
		if (PTYPE.equals(basetype)) {
			table = "t_base_ptype";
			extra = "standard, type, barcode as custom1";
		} else if (CTYPE.equals(basetype) || BTYPE.equals(basetype)) {
			table = "t_base_btype";
			extra = "'' as standard, '' as type, telandaddress as custom1";
			// Both types share t_base_btype; bctype 0 selects customers and 1 selects suppliers.
			filter = CTYPE.equals(basetype) ? " and bctype = 0" : " and bctype = 1";
		} else {
			// Any other basetype, null included, reads t_base_atypecw.
			table = ETYPE.equals(basetype) ? "t_base_employee"
					: KTYPE.equals(basetype) ? "t_base_stock" : "t_base_atypecw";
			extra = "'' as standard, '' as type, '' as custom1";
		}
		// Searching "ab" gives "%ab%", which matches it anywhere in fullname or usercode; an empty
		// search gives "%%".
		String like = "%" + mtxtSearch.getText().toString().trim() + "%";
		String where = " from " + table + " where sonnum = 0" + filter + " and (fullname like ? or usercode like ?)";
		// The count uses the same filter as the page query, so the list can tell when every row
		// has been loaded.
		int total = db.getIntFromSQL("select count(1)" + where, new String[] { like, like });
		mList.addAll(db.queryForList(new SQLiteTemplate.RowMapper<BaseInfo>() {
			@Override
			public BaseInfo mapRow(Cursor cursor, int index) {
				BaseInfo info = new BaseInfo();
				info.setBaseTypeid(cursor.getString(0));
				info.setBaseUserCode(cursor.getString(1));
				info.setBaseFullName(cursor.getString(2));
				info.setBaseStandard(cursor.getString(3));
				info.setBaseType(cursor.getString(4));
				info.setBaseCustom1(cursor.getString(5));
				return info;
			}
		}, "select typeid, usercode, fullname, " + extra + where + " order by usercode limit ? offset ?",
				new String[] { like, like, String.valueOf(countPerPage), String.valueOf(offset) }));
		mListView.loadComplete(total);
	}

	private class BaseInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.baseinfoitem, parent, false);
			}
			BaseInfo info = mList.get(position);
			((TextView) convertView.findViewById(R.id.baseinfo_item_fullname)).setText(info.getBaseFullName());
			((TextView) convertView.findViewById(R.id.baseinfo_item_usercode)).setText(info.getBaseUserCode());
			TextView custom1 = (TextView) convertView.findViewById(R.id.baseinfo_item_custom1);
			custom1.setText(info.getBaseCustom1());
			// custom1 is hidden when it is null or empty.
			custom1.setVisibility(info.getBaseCustom1() == null || info.getBaseCustom1().length() == 0 ? View.GONE
					: View.VISIBLE);
			boolean show = !shouldHideStandardAndType || info.isShowPre();
			TextView standard = (TextView) convertView.findViewById(R.id.baseinfo_item_standard);
			TextView type = (TextView) convertView.findViewById(R.id.baseinfo_item_type);
			standard.setText(info.getBaseStandard());
			type.setText(info.getBaseType());
			standard.setVisibility(show ? View.VISIBLE : View.GONE);
			type.setVisibility(show ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
