/*
 * Detail screen for one promotion. It parses the JSON text passed in the promotion extra and fills
 * the screen with SalesPromotionInfo.bind, so activity_infodetail must use the same view ids as
 * the list row.
 */
package com.nordenia.wlbcompanyplatform.companyinfo;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;

import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;

/**
 * 促销详情:标题、说明、活动日期和大图。extra promotion:促销的JSON
 */
public class InfoDetail extends ActivitySupportParent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infodetail);
		setTitle(R.string.information_salespromotioninfo);
		try {
			SalesPromotionInfo.bind(findViewById(android.R.id.content), new JSONObject(getIntent().getStringExtra("promotion")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
