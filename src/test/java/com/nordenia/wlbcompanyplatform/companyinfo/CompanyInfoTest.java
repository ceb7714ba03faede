/*
 * Opens the recommendation list and the promotion list against the stub server's seeded data and
 * reads the texts bound into their rows. Tapping the one current promotion opens the detail
 * screen, which is built from the intent the list started, so it gets the same extras. The server
 * is started inside the test and stopped after it.
 */
package com.nordenia.wlbcompanyplatform.companyinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcarsale.R;

@RunWith(RobolectricTestRunner.class)
public class CompanyInfoTest {

	private ErpServer server;

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Polls until the adapter holds at least one row, because the lists fill only after the server
	 * replies. It returns the same list so the call can wrap the findViewById.
	 */
	private static ListView shown(final ListView list) throws Exception {
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		return list;
	}

	/**
	 * Reads the text of the view with the given id inside a row. The view must be a TextView or
	 * the cast fails.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void recommendationAndCurrentPromotionAreShown() throws Exception {
		server = AppTestEnv.startServer();
		AppTestEnv.login(server, "00001");

		RecommendInfo recommend = Robolectric.buildActivity(RecommendInfo.class).setup().get();
		ListView goods = shown((ListView) recommend.findViewById(R.id.recommendinfo_listview));
		assertEquals(1, goods.getAdapter().getCount());
		// Passing null as convertView makes the adapter inflate and bind a fresh row, whose texts
		// are then read.
		View row = goods.getAdapter().getView(0, null, goods);
		assertEquals("夏季新品：草本凉茶", text(row, R.id.recommendinfo_txttitle));
		assertEquals("草本凉茶", text(row, R.id.recommendinfo_pfullname));
		assertEquals("3.5", text(row, R.id.recommendinfo_price));

		SalesPromotionInfo promotion = Robolectric.buildActivity(SalesPromotionInfo.class).setup().get();
		ListView promotions = shown((ListView) promotion.findViewById(R.id.promotioninfo_listview));
		// the ended promotion is left out
		assertEquals(1, promotions.getAdapter().getCount());
		// The list's own click handling runs here; a null view is enough for it to start the
		// detail intent.
		promotions.performItemClick(null, 0, 0);
		Intent open = shadowOf(promotion).getNextStartedActivity();
		// Replays the recorded intent so the detail screen receives exactly what the promotion
		// list put into it.
		InfoDetail detail = Robolectric.buildActivity(InfoDetail.class, open).setup().get();
		assertEquals("冰红茶买十送一", text(detail.findViewById(android.R.id.content), R.id.notice_txttitle));
	}
}
