/*
 * Base screen for paged report tables. A subclass supplies the columns, the request parameters and
 * the row parsing, while this class drives the requests, paging, drill-down and the totals line.
 * Each request goes through HttpUtils with the subclass's FuncType and a "json" form value. The
 * success callback clears mList only for a fresh query and then passes the array to setListData.
 * mList is handed to the adapter and the list view once in onCreate, and the request code clears
 * and sums that same object. classLevel counts drill-downs, so each back press climbs out one
 * level before the screen closes.
 */
package com.nordenia.wlbmiddleware.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;

/**
 * 报表基类:表格、分页、分类钻取和合计行
 * <p>
 * 子类在super.onCreate前设FuncType;onCreate依次调getCound、addTableField,再请求第一页:表单json为
 * postParams()的值,答复数组交给setListData。pageIndex为已取得的行数,pageSize每页行数。点有下级
 * (sonnum大于0)的行进入下级:dealCoundOnItemClick后从第一页重取;返回时在下级先回上级
 * (dealCoundOnBackClick后重取),在顶级才关闭。合计行:setListData没有写tv_sum时,显示已取得各行
 * qty、total的和(subqty、subtotal)。
 */
public abstract class ReportParentActivity extends ActivitySupportParent {

	/**
	 * Sent as the FuncType request parameter on every load, including the first one, which
	 * onCreate issues.
	 */
	protected String FuncType = "";
	/**
	 * Recomputed by showSum from all fetched rows, not just the latest page.
	 */
	protected double subqty, subtotal;
	protected TableAdapter mAdapter;
	protected List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	protected LoadMoreListView mListView;
	protected TextView tv_sum;
	/** 当前分类 */
	protected String parid = "";
	protected int pageSize, pageIndex;
	/** 已进入的下级层数 */
	private int classLevel = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		tv_sum = (TextView) findViewById(R.id.tv_sum);
		mListView = (LoadMoreListView) findViewById(R.id.report_listview);
		// Integer.valueOf throws NumberFormatException if the application's PAGESIZE is not a
		// whole number.
		pageSize = Integer.valueOf(WlbMiddlewareApplication.PAGESIZE);
		// Runs before the adapter is built and the first request is sent, so conditions read here
		// are in place when postParams is called.
		getCound();
		mAdapter = new TableAdapter(mContext, mListView, true);
		// Columns are added before initAdapter lays out the header row.
		addTableField();
		mAdapter.initAdapter((LinearLayout) findViewById(R.id.title_layout));
		mAdapter.setTableData(mList);
		mListView.setListItem(mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond mList.size() are ignored, so clicks outside the data rows
				// do nothing.
				if (position >= mList.size()) {
					return;
				}
				Object sonnum = mList.get(position).get("sonnum");
				// sonnum is read through StringToDouble: "3" drills down, while "0" (or any text
				// it reads as zero) opens the row instead.
				if (sonnum != null && ComFunc.StringToDouble(sonnum.toString()) > 0) {
					dealCoundOnItemClick(position);
					// Drill-down restarts at offset 0, so the list is replaced by the sub-level
					// rows.
					loadData(0);
				} else {
					onListItemClick(position);
				}
			}
		});
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int offset) {
				loadData(offset);
			}
		});
		loadData(0);
	}

	/** 读取条件,在第一次请求前 */
	protected void getCound() {
	}

	/** mAdapter.addField 各列 */
	protected abstract void addTableField();

	/** 把答复的行加入mList,并以总行数调mListView.loadComplete */
	protected abstract void setListData(JSONArray result);

	/** 请求的json参数 */
	protected abstract String postParams();

	/** 点没有下级的行 */
	protected void onListItemClick(int listLocation) {
	}

	/** 进入该行的下级;子类再设条件 */
	protected void dealCoundOnItemClick(int listLocation) {
		// Overrides must call super; otherwise classLevel stays 0 and back closes the screen
		// instead of returning up a level.
		classLevel++;
	}

	/** 回到上级的条件:分类编号每级5位,去掉最后一级 */
	protected void dealCoundOnBackClick() {
		// parid must hold at least five characters, or substring throws. For example, "0000100002"
		// becomes "00001".
		parid = parid.substring(0, parid.length() - 5);
	}

	@Override
	public void onBackPressed() {
		BackTitleClick();
	}

	@Override
	protected void BackTitleClick() {
		// At level 2, the first back press returns to level 1 and reloads, the second returns to
		// level 0, and the third closes the screen.
		if (classLevel > 0) {
			classLevel--;
			dealCoundOnBackClick();
			loadData(0);
		} else {
			finish();
		}
	}

	/** 从offset行起取一页;0为重新查询 */
	private void loadData(final int offset) {
		// Set before the request is built, so postParams (called from the process listener) can
		// read the new offset.
		pageIndex = offset;
		HttpUtils.httpGetArray(mContext, new String[] { "FuncType" }, new String[] { FuncType },
				R.string.xlistview_header_hint_loading, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
					@Override
					public void doHttpSucess(JSONArray result) {
						// Only a fresh query drops the old rows; a load-more appends to them.
						if (offset == 0) {
							mList.clear();
						}
						// Cleared first so that a setListData that writes its own totals line is
						// detected by the empty check below.
						tv_sum.setText("");
						setListData(result);
						if (TextUtils.isEmpty(tv_sum.getText())) {
							showSum();
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						nameValuePairs.add(new BasicNameValuePair("json", postParams()));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						ToastUtil.showMessage(mContext, R.string.ReportParentActivity_msg_loadfail);
						// Ends the load with the unchanged row count, as setListData does on
						// success.
						mListView.loadComplete(mList.size());
					}
				}, true);
	}

	/** 已取得各行的数量、金额合计 */
	private void showSum() {
		// Rows without a qty or total key are skipped for that sum. For example, qty values "2"
		// and "3.5" give subqty 5.5, and a row with only qty adds nothing to subtotal.
		subqty = 0;
		subtotal = 0;
		boolean hasQty = false, hasTotal = false;
		for (Map<String, Object> row : mList) {
			if (row.get("qty") != null) {
				hasQty = true;
				subqty += ComFunc.StringToDouble(row.get("qty").toString());
			}
			if (row.get("total") != null) {
				hasTotal = true;
				subtotal += ComFunc.StringToDouble(row.get("total").toString());
			}
		}
		StringBuilder sum = new StringBuilder();
		// Each part appears only if at least one row has that key; if no row has either key, the
		// line stays empty.
		if (hasQty) {
			sum.append(String.format(getRString(R.string.sub_sumqty), ComFunc.keep4digits(subqty))).append("  ");
		}
		if (hasTotal) {
			sum.append(String.format(getRString(R.string.sub_sumtotal), ComFunc.keep2digits(subtotal)));
		}
		// trim removes the two separator spaces when the total part is absent.
		tv_sum.setText(sum.toString().trim());
	}
}
