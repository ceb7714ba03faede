/*
 * List screen for recommended goods. onCreate wires a CompanyInfoLoader adapter over rows, opens
 * RecommendImage with the tapped row's JSON, and starts loading GetRecommendList, whose callback
 * refreshes the list. The static bind fills one row view and is reused by RecommendImage for its
 * detail layout.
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
 * 新品推荐(菜单400):服务器发布的推荐商品,点开看大图
 */
public class RecommendInfo extends ActivitySupportParent {

	/**
	 * Shared by the adapter, the click handler and the load callback. load clears and refills this
	 * same instance, so the reference must not be replaced.
	 */
	private final List<JSONObject> rows = new ArrayList<JSONObject>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendinfo);
		setTitle(R.string.menu_detail_recommendinfo);
		ListView listView = (ListView) findViewById(R.id.recommendinfo_listview);
		// The adapter is assigned before load starts, because the load callback uses it.
		adapter = CompanyInfoLoader.adapter(this, rows, R.layout.item_recommendgoods, new CompanyInfoLoader.RowBinder() {
			@Override
			public void bind(View view, JSONObject row) {
				RecommendInfo.bind(view, row);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, RecommendImage.class);
				// The row travels as JSON text, since an Intent extra can't hold a JSONObject.
				// Here position indexes rows directly.
				intent.putExtra("recommend", rows.get(position).toString());
				startActivity(intent);
			}
		});
		// Rows appear only when the request succeeds. On error or with no network the list stays
		// empty.
		CompanyInfoLoader.load(this, "GetRecommendList", rows, new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** 一行推荐的标题、图片、商品、价格、说明 */
	static void bind(View view, JSONObject row) {
		((TextView) view.findViewById(R.id.recommendinfo_txttitle)).setText(row.optString("title"));
		((TextView) view.findViewById(R.id.recommendinfo_pfullname)).setText(row.optString("pfullname"));
		((TextView) view.findViewById(R.id.recommendinfo_price)).setText(row.optString("price"));
		((TextView) view.findViewById(R.id.recommendinfo_context)).setText(row.optString("comment"));
		// The image view gets an empty URL when the row has no picname.
		CompanyInfoLoader.showImage((ImageView) view.findViewById(R.id.recommendinfo_image),
				CompanyInfoLoader.imageUrl(view.getContext(), row));
	}
}
