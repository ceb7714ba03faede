/*
 * Detail screen for one recommended item. It parses the JSON text in the recommend extra and fills
 * the screen with RecommendInfo.bind, so activity_recomendimage must use the same view ids as the
 * list row.
 */
package com.nordenia.wlbcompanyplatform.companyinfo;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;

import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;

/**
 * 推荐商品详情:大图和说明。extra recommend:推荐的JSON
 */
public class RecommendImage extends ActivitySupportParent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recomendimage);
		setTitle(R.string.menu_detail_recommendinfo);
		try {
			RecommendInfo.bind(findViewById(android.R.id.content), new JSONObject(getIntent().getStringExtra("recommend")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
