/*
 * List screen for current promotions. onCreate wires a CompanyInfoLoader adapter over rows, opens
 * InfoDetail with the tapped row's JSON, and starts loading GetSalesPromotionList, whose callback
 * refreshes the list. The static bind fills one row view and is reused by InfoDetail.
 */
package com.nordenia.wlbcompanyplatform.companyinfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;

/**
 * 促销信息(菜单401):服务器发布的进行中的促销活动,点开看详情
 */
public class SalesPromotionInfo extends ActivitySupportParent {

	/**
	 * Shared by the adapter, the click handler and the load callback. load clears and refills this
	 * same instance, so the reference must not be replaced.
	 */
	private final List<JSONObject> rows = new ArrayList<JSONObject>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salespromotion);
		setTitle(R.string.information_salespromotioninfo);
		ListView listView = (ListView) findViewById(R.id.promotioninfo_listview);
		// The adapter is assigned before load starts, because the load callback uses it.
		adapter = CompanyInfoLoader.adapter(this, rows, R.layout.item_salespromotion, new CompanyInfoLoader.RowBinder() {
			@Override
			public void bind(View view, JSONObject row) {
				SalesPromotionInfo.bind(view, row);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, InfoDetail.class);
				// The row travels as JSON text, since an Intent extra can't hold a JSONObject.
				// InfoDetail parses it back.
				intent.putExtra("promotion", rows.get(position).toString());
				startActivity(intent);
			}
		});
		// Rows appear only when the request succeeds. On error or with no network the list stays
		// empty.
		CompanyInfoLoader.load(this, "GetSalesPromotionList", rows, new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** 一条促销的标题、说明和活动日期、图片 */
	static void bind(View view, JSONObject row) {
		((TextView) view.findViewById(R.id.notice_txttitle)).setText(row.optString("title"));
		((TextView) view.findViewById(R.id.notice_txtcontext)).setText(row.optString("comment") + "\n"
				+ row.optString("begindate") + " 至 " + row.optString("enddate"));
		// The text above puts the comment, a newline, then begindate 至 enddate. The image gets an
		// empty URL when the row has no picname.
		CompanyInfoLoader.showImage((ImageView) view.findViewById(R.id.noticeinfo_image),
				CompanyInfoLoader.imageUrl(view.getContext(), row));
	}
}
