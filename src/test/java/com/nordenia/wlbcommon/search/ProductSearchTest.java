/*
 * Exercises product lookup and picture display against a stub ERP server, logged in as operator
 * 00001 before each test. The search screen is driven by typing a barcode and clicking search,
 * then waiting on text that is filled asynchronously; the picture tests build the pager and row
 * adapters directly on a plain activity and count the resulting views. A system property set in
 * setUp and cleared in tearDown makes spinners report their selection when laid out, so changing
 * the unit spinner recomputes the stock shown.
 */
package com.nordenia.wlbcommon.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.oa.ImageBrowseActivity;
import com.nordenia.wlbmiddleware.baseinfo.GoodsPictureActivity;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.ImageTools;

@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest {

	private ErpServer server;

	@Before
	public void setUp() throws Exception {
		// spinners tell of a new selection when laid out, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		server = AppTestEnv.startServer();
		AppTestEnv.login(server, "00001");
	}

	@After
	public void tearDown() {
		// Cleared so the property does not carry over into other test classes run in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		server.stop();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void productFoundByBarcodeShowsItsStockPricesAndPictures() throws Exception {
		// 2 boxes (15 bottles each) of 冰红茶 sold from 张三's van: 450 + 30 + 15 - 30 bottles left
		long vchcode = server.db().insert("insert into billndx (vchtype, number, date, btypeid, ktypeid, state)"
				+ " values (11, 'XS-001', '2026-01-05', '0000100002', '00002', 2)");
		server.db().execute("insert into billdly (vchcode, rowno, ptypeid, qty, unit, unitrate, total)"
				+ " values (?, 1, '0000100003', 2, 2, 15, 75)", vchcode);
		// The controller is kept so the screen can be destroyed at the end of the test.
		ActivityController<SearchProjectActivity> c = Robolectric.buildActivity(SearchProjectActivity.class).setup();
		final SearchProjectActivity a = c.get();
		((EditText) a.findViewById(R.id.edittext_searchtext)).setText("16921000100032"); // the box's barcode
		a.findViewById(R.id.button_search).performClick();
		final EditText stock = (EditText) a.findViewById(R.id.et_projectstock);
		// Stock is shown first in the base unit: 465 bottles.
		AppTestEnv.waitFor(() -> stock.getText().toString().equals("465"));
		assertEquals("冰红茶", text(a.getWindow().getDecorView(), R.id.et_projectname));
		assertEquals("500ml", text(a.getWindow().getDecorView(), R.id.et_projectstandard));
		assertEquals("465", stock.getText().toString());
		((Spinner) a.findViewById(R.id.spinner_projectunit)).setSelection(1);
		// Unit 1 divides the stock by 15: 465 / 15 = 31.
		AppTestEnv.waitFor(() -> stock.getText().toString().equals("31"));
		assertEquals("2.5/瓶", text(a.getWindow().getDecorView(), R.id.tv_preprice1));
		final LinearLayout stocks = (LinearLayout) a.findViewById(R.id.ll_stockrows);
		// Three stock rows are expected; row 1 is the van's warehouse, left at 0 bottles after the
		// sale.
		AppTestEnv.waitFor(() -> stocks.getChildCount() == 3);
		assertEquals("张三车辆仓：0瓶", ((TextView) stocks.getChildAt(1)).getText().toString());

		a.findViewById(R.id.btn_projectsearchunitbycode).performClick();
		// peek leaves the intent queued, so the next line can still take it.
		AppTestEnv.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent pictures = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageBrowseActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals(1, pictures.getIntExtra("piclength", 0));
		// Commas are stripped from picname and the result is appended to picpath to form the image
		// URL; piclength 1 means a single picture.
		String url = ImageTools.getServerImageUrl(pictures.getStringExtra("picpath")
				+ pictures.getStringExtra("picname").replace(",", ""), a);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = conn.getInputStream();
		byte[] png = HttpAsyncTaskBase.readAll(in);
		// The download must start with the PNG signature bytes.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		c.destroy();
	}

	@Test
	public void productSearchOpenedOverItselfShowsItsOwnBaseInfoAndTheFirstStillOpensPictures() throws Exception {
		// Two search screens exist at once, as when the screen is opened over itself.
		final SearchProjectActivity first = Robolectric.buildActivity(SearchProjectActivity.class).setup().get();
		ActivityController<SearchProjectActivity> c = Robolectric.buildActivity(SearchProjectActivity.class).setup();
		final SearchProjectActivity second = c.get();
		((EditText) second.findViewById(R.id.edittext_searchtext)).setText("16921000100032");
		second.findViewById(R.id.button_search).performClick();
		// The name is asserted without waiting, so the search click itself must fill it.
		assertEquals("冰红茶", text(second.getWindow().getDecorView(), R.id.et_projectname));
		final LinearLayout stocks = (LinearLayout) second.findViewById(R.id.ll_stockrows);
		AppTestEnv.waitFor(() -> stocks.getChildCount() == 3);
		// Tearing the second screen fully down must leave the first able to search and open its
		// pictures.
		c.pause().stop().destroy();

		((EditText) first.findViewById(R.id.edittext_searchtext)).setText("16921000100032");
		first.findViewById(R.id.button_search).performClick();
		first.findViewById(R.id.btn_projectsearchunitbycode).performClick();
		AppTestEnv.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		assertEquals(ImageBrowseActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void picturePagerJumpsToALaterPageAndBackWithOneDotPerPage() {
		Activity a = Robolectric.setupActivity(Activity.class);
		ViewPager pager = new ViewPager(a);
		LinearLayout dots = new LinearLayout(a);
		LinearLayout root = new LinearLayout(a);
		root.addView(pager, 320, 240);
		root.addView(dots);
		a.setContentView(root);
		List<Map<String, String>> pictures = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 5; i++) {
			pictures.add(Collections.singletonMap("name", "p" + i + ".jpg"));
		}
		pager.setAdapter(new MyPagerAdapter(a, pictures, pager, dots));
		// Jumps without smooth scrolling, to page 3 and then back to 0, idling the looper after
		// each so page changes settle.
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		// One dot per picture, 5 in all; with ViewPager's default offscreen limit of 1, page 0
		// keeps only itself and page 1, so 2 pages remain attached.
		assertEquals(5, dots.getChildCount());
		assertEquals(2, pager.getChildCount());
	}

	@Test
	public void pictureRowReusedForAnotherPositionShowsThatPositionsPicture() {
		Activity a = Robolectric.setupActivity(Activity.class);
		ListView list = new ListView(a);
		List<Map<String, String>> pictures = new ArrayList<Map<String, String>>();
		pictures.add(Collections.singletonMap("picpath", ""));
		pictures.add(Collections.singletonMap("picpath", "Pics/PTypeImages/p1.jpg"));
		// PictureAdapter is an inner class, so it needs an outer MyPagerAdapter instance.
		MyPagerAdapter.PictureAdapter rows = new MyPagerAdapter().new PictureAdapter(a, pictures, list);
		// The row made for position 0, with an empty path, is passed back as convertView for
		// position 1; its image tag must then hold position 1's URL.
		View row = rows.getView(1, rows.getView(0, null, list), list);
		assertEquals(ImageTools.getUrl("Pics/PTypeImages/p1.jpg", a), row.findViewById(R.id.img).getTag());
	}

	@Test
	public void goodsPicturePagesOneImagePerPictureOrSaysThereIsNone() throws Exception {
		// This typeid is expected to have 3 pictures, giving 3 pages and 3 indicator dots.
		final GoodsPictureActivity a = Robolectric.buildActivity(GoodsPictureActivity.class,
				new Intent().putExtra("typeid", "0000200001")).setup().get();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
		AppTestEnv.waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.indicator)).getChildCount());

		// A typeid with no pictures shows the noPicture view instead.
		final GoodsPictureActivity none = Robolectric.buildActivity(GoodsPictureActivity.class,
				new Intent().putExtra("typeid", "0000300002")).setup().get();
		AppTestEnv.waitFor(() -> none.findViewById(R.id.noPicture).getVisibility() == View.VISIBLE);
	}
}
