/*
 * Robolectric tests of the store photo screens: capturing and uploading a display photo, keeping
 * it offline and batch-uploading it later, choose-all delete, a managed upload with photo type,
 * customer and address, the photo search list and its maps, and batch uploads that stop on a
 * missing file. Each test gets its own stub server, and the local SQLiteTemplate comes from
 * logging in as 00001. Helpers answer result requests in the order the screens start them, reach a
 * batch screen's action mode by reflection, and switch the shadow network on or off. Assertions
 * compare server tables and files with the local tables.
 */
package com.nordenia.wlbcarsale.storemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.TextureMapView;
import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcommon.companyplatform.SelectMediaActivity;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.photopicker.GalleryPickActivity;

@RunWith(RobolectricTestRunner.class)
public class StorePhotosTest {

	private ErpServer server;
	private SQLiteTemplate db;

	@Before
	public void setUp() throws Exception {
		server = AppTestEnv.startServer();
		db = AppTestEnv.login(server, "00001");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Answers the activity's latest request for a result; the intent it had started. */
	private static Intent answer(Activity activity, Intent data) {
		// This takes the next queued for-result start, so answers must be given in the same order
		// as the starts; the returned intent lets callers check what was started, such as the
		// camera action.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
		return started;
	}

	private static Intent customer() {
		// These are the extras a customer picker hands back; the name becomes the prefix of stored
		// picture names.
		return new Intent().putExtra("typeid", "0000100001").putExtra("name", "老王便利店");
	}

	/** The display screen with a customer chosen and a photo taken through the picker's camera. */
	private DisplayPromotionalActivity displayWithPhoto() {
		DisplayPromotionalActivity screen = Robolectric.setupActivity(DisplayPromotionalActivity.class);
		// Clicking the customer name starts a picker for result, which the next line answers with
		// the fixed customer.
		screen.findViewById(R.id.tv_customer_name).performClick();
		answer(screen, customer());
		screen.findViewById(R.id.camera).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// The gallery picker is built as its own activity from the intent the screen started, so
		// its shoot button and camera result can be driven directly.
		GalleryPickActivity picker = Robolectric.buildActivity(GalleryPickActivity.class, pick).setup().get();
		picker.findViewById(com.nordenia.wlbmiddleware.R.id.btnGalleryShoot).performClick();
		// The camera result carries a 64x48 bitmap in the data extra, and the picker is expected
		// to finish once it arrives.
		Intent camera = answer(picker, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		assertTrue(picker.isFinishing());
		return screen;
	}

	/** The menu of the batch grid's selection mode (started by checking an item). */
	private static Menu contextualMenu(BatchStoreParentActivity batch) throws Exception {
		// The field stays null until an item has been checked, so calling this before
		// setItemChecked ends in a NullPointerException from getMenu.
		Field field = BatchStoreParentActivity.class.getDeclaredField("actionMode");
		field.setAccessible(true);
		return ((ActionMode) field.get(batch)).getMenu();
	}

	private static void setNetwork(boolean up) {
		Context context = RuntimeEnvironment.getApplication();
		// With up set, a connected Wi-Fi NetworkInfo is installed; otherwise the active network is
		// null, which the upload tests expect to produce network_error.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
						0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void displayPhotoIsUploadedWithItsRecord() throws Exception {
		DisplayPromotionalActivity screen = displayWithPhoto();
		// The upload is driven by calling onOptionsItemSelected with a RoboMenuItem instead of
		// clicking the action bar.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_upload));
		AppTestEnv.waitFor(() -> screen.getString(R.string.uploadright).equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> row = server.db().one("select * from t_store_photo");
		assertEquals("exhibit", row.get("kind"));
		assertEquals("00001", row.get("loginid"));
		assertEquals("0000100001", row.get("btypeid"));
		String picname = (String) row.get("picname");
		assertTrue(picname, picname.startsWith("老王便利店-"));
		// A non-empty file under photos/exhibit with the stored name shows the photo bytes reached
		// the server, not only the record.
		assertTrue(server.file("photos/exhibit/" + picname).length() > 0);
		// After a successful upload the customer field is expected to be empty.
		assertEquals("", ((TextView) screen.findViewById(R.id.tv_customer_name)).getText().toString());
	}

	@Test
	public void offlinePhotoIsKeptAndLaterBatchUploaded() throws Exception {
		// The network is cut before the screen is built, so the upload that follows fails locally.
		setNetwork(false);
		DisplayPromotionalActivity screen = displayWithPhoto();
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_upload));
		assertEquals(screen.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// SQLite's || joins picpath and picname into the kept file's full path, which must point
		// at a non-empty file.
		String kept = db.getStringFromSQL("select picpath || picname from t_store_displaypromotional"
				+ " where cname = '老王便利店' and btypeid = '0000100001' and loginid = '00001'", null);
		assertTrue(kept, new File(kept).length() > 0);
		// Zero server requests shows the offline attempt never reached the server.
		assertEquals(0, server.requests().size());

		setNetwork(true);
		BatchDisplayPromotionalActivity batch = Robolectric.setupActivity(BatchDisplayPromotionalActivity.class);
		assertEquals(1, batch.gridView.getCount());
		// Checking the single kept item starts the action mode that contextualMenu reads.
		batch.gridView.setItemChecked(0, true);
		contextualMenu(batch).performIdentifierAction(R.id.actionbar_upload_contextualmenu, 0);
		AppTestEnv.waitFor(() -> batch.gridView.getCount() == 0);
		String picname = server.db().string("select picname from t_store_photo where kind = 'exhibit' and btypeid = '0000100001'");
		// The uploaded picname equals the kept file's name, so the name chosen offline is reused.
		assertEquals(new File(kept).getName(), picname);
		assertTrue(server.file("photos/exhibit/" + picname).length() > 0);
		// The local row is removed once the upload succeeds.
		assertEquals(0, db.getIntFromSQL("select count(*) from t_store_displaypromotional", null));
	}

	@Test
	public void chooseAllThenDeleteRemovesEveryKeptRecord() throws Exception {
		for (int i = 0; i < 3; i++) {
			// Only loginid, picpath and picname are filled in; the files do not exist, and the
			// delete path is expected to work anyway.
			db.execSQL("insert into t_store_competingproducts (loginid, picpath, picname) values ('00001', '/p/', '" + i + ".jpg')");
		}
		BatchCompetingActivity batch = Robolectric.setupActivity(BatchCompetingActivity.class);
		// Checking one item starts the action mode; choose-all then has to leave that item
		// selected too, hence three ids.
		batch.gridView.setItemChecked(1, true);
		// GridItemListAdapter.select stores the opposite flag, which the grid's check callback (toggle) flips back
		contextualMenu(batch).performIdentifierAction(R.id.actionbar_choiceall, 0);
		assertEquals(3, batch.selectedArrayIds().size());
		contextualMenu(batch).performIdentifierAction(R.id.actionbar_delete_contextualmenu, 0);
		assertEquals(0, batch.gridView.getCount());
		// The delete removes the local rows as well as the grid items.
		assertEquals(0, db.getIntFromSQL("select count(*) from t_store_competingproducts", null));
	}

	@Test
	public void managedUploadSendsTwoPhotosWithTheirType() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9075);
		here.setLongitude(116.4105);
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(
				LocationManager.GPS_PROVIDER, here);
		PhotoManagementActivity screen = Robolectric.setupActivity(PhotoManagementActivity.class);
		// The geocoder field is looked up on the client's runtime class and given a canned address
		// with no locality, which gives the three-part address asserted later.
		Field field = screen.mLocClient.getClass().getDeclaredField("geocoder");
		field.setAccessible(true);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("北京市");
		address.setSubLocality("东城区");
		address.setThoroughfare("东交民巷");
		shadowOf((Geocoder) field.get(screen.mLocClient)).setFromLocation(Arrays.asList(address));
		screen.findViewById(R.id.btn_getAdress).performClick();
		// The address label fills in after the lookup finishes, so the test waits for text before
		// going on.
		AppTestEnv.waitFor(() -> ((TextView) screen.findViewById(R.id.tv_label_address)).length() > 0);

		screen.findViewById(R.id.ll_phototype_click).performClick();
		// Peeking leaves the start queued, so the later answer(screen, ...) consumes this same
		// entry.
		Intent toTypes = shadowOf(screen).peekNextStartedActivityForResult().intent;
		PhototypeActivity types = Robolectric.buildActivity(PhototypeActivity.class, toTypes).setup().get();
		// The type list loads five entries; clicking position 2 is expected to store graphtyperec
		// 2 and to put that type's name at the start of each picture name.
		AppTestEnv.waitFor(() -> types.mData.size() == 5);
		types.phtototype_listview.performItemClick(null, 2, 0);
		answer(screen, shadowOf(types).getResultIntent());
		screen.findViewById(R.id.ll_customer_click).performClick();
		answer(screen, customer());

		screen.findViewById(R.id.tochoosepic).performClick();
		Intent toMedia = shadowOf(screen).peekNextStartedActivityForResult().intent;
		SelectMediaActivity media = Robolectric.buildActivity(SelectMediaActivity.class, toMedia).setup().get();
		media.findViewById(com.nordenia.wlbcommon.R.id.select_media_album).performClick();
		Intent album = new Intent();
		// Three temporary JPEG files are returned as one album pick through ClipData, one Uri per
		// item.
		album.setClipData(ClipData.newRawUri("", photoFile("albuma")));
		album.getClipData().addItem(new ClipData.Item(photoFile("albumb")));
		Uri removed = photoFile("albumc");
		album.getClipData().addItem(new ClipData.Item(removed));
		answer(media, album);
		media.findViewById(com.nordenia.wlbcommon.R.id.select_media_done).performClick();
		// The media screen's result intent is passed back to the photo screen as its answer.
		answer(screen, shadowOf(media).getResultIntent());
		// a photo taken off the upload stays in the user's album
		ViewGroup thumbs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.hp)).getChildAt(0);
		thumbs.getChildAt(2).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The removal is posted to the main thread, so the looper must run before the child count
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, thumbs.getChildCount());
		// Removing a photo from the upload leaves its source file on disk.
		assertTrue(new File(removed.getPath()).exists());

		screen.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_upload));
		AppTestEnv.waitFor(() -> screen.getString(R.string.uploadright).equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> row = server.db().one("select * from t_photograph");
		assertEquals(2L, ((Number) row.get("graphtyperec")).longValue());
		assertEquals("0000100001", row.get("btypeid"));
		assertEquals("北京市东城区东交民巷", row.get("address"));
		// picnames holds the uploaded names joined by commas, so two entries means only the photos
		// left after the removal were sent.
		String[] names = ((String) row.get("picnames")).split(",");
		assertEquals(2, names.length);
		for (String name : names) {
			assertTrue(name, name.startsWith("货架陈列-老王便利店-"));
			assertTrue(server.file("photos/photograph/" + name).length() > 0);
		}
	}

	@Test
	public void photoSearchListsTheStoredRecordsOfTheType() throws Exception {
		String insert = "insert into t_photograph (loginid, btypeid, details, picpath, picnames, date, baidux, baiduy,"
				+ " address, graphtyperec) values ('00001', '0000100001', ?, 'photos/photograph/', 'a.jpg,b.jpg',"
				+ " '2026-12-01 10:00:00', '116.4105', '39.9075', '北京市东城区', ?)";
		// Two rows of types 2 and 1 are stored; the search asks for type 2, so only one group is
		// expected.
		server.db().execute(insert, "货架很整齐", 2);
		server.db().execute(insert, "门头", 1);
		Intent search = new Intent(RuntimeEnvironment.getApplication(), StoreResultParentActivity.class)
				.putExtra("functype", "getphotographlist").putExtra("graphtyperec", 2);
		StoreResultParentActivity screen = Robolectric.buildActivity(StoreResultParentActivity.class, search).setup().get();
		ExpandableListAdapter list = screen.listview_result.getExpandableListAdapter();
		AppTestEnv.waitFor(() -> list.getGroupCount() > 0);
		assertEquals(1, list.getGroupCount());
		View row = list.getGroupView(0, false, null, screen.listview_result);
		// The name and customer code checked here are not among the inserted values; only loginid
		// and btypeid link the row to them.
		assertEquals("张三(001)", ((TextView) row.findViewById(R.id.textview_name)).getText().toString());
		assertEquals("客  户:老王便利店(C0101)", ((TextView) row.findViewById(R.id.textview_customer)).getText().toString());
		assertEquals("照片类型:货架陈列", ((TextView) row.findViewById(R.id.textview_phototype)).getText().toString());
		assertEquals("备  注:货架很整齐", ((TextView) row.findViewById(R.id.textview_comment)).getText().toString());
	}

	@Test
	public void batchUploadStopsWhenAPhotoCannotBeZipped() throws Exception {
		// The same missing-file case is run on three batch screens; two of them share the display
		// table.
		uploadWithAMissingPhoto(BatchDisplayPromotionalActivity.class, "t_store_displaypromotional");
		uploadWithAMissingPhoto(PhotoBatchUploadActivity.class, "t_store_displaypromotional");
		uploadWithAMissingPhoto(BatchCompetingActivity.class, "t_store_competingproducts");
	}

	private void uploadWithAMissingPhoto(Class<? extends BatchStoreParentActivity> type, String table) throws Exception {
		// Toasts are reset so that each call's wait sees only the toast from its own upload.
		ShadowToast.reset();
		File photo = new File(photoFile("kept").getPath());
		String insert = "insert into " + table + " (loginid, btypeid, details, picpath, picname, date, mobileno,"
				+ " baidux, baiduy, address) values ('00001', '0000100001', '', ?, ?, '2026-12-01 10:00', '', '', '', '')";
		db.getDatabase().execSQL(insert, new Object[] { photo.getParent() + "/", photo.getName() });
		// The second row names a file that is absent from the same folder, so building the upload
		// fails on it.
		db.getDatabase().execSQL(insert, new Object[] { photo.getParent() + "/", "missing.jpg" });
		BatchStoreParentActivity batch = Robolectric.setupActivity(type);
		batch.gridView.setItemChecked(0, true);
		batch.gridView.setItemChecked(1, true);
		contextualMenu(batch).performIdentifierAction(R.id.actionbar_upload_contextualmenu, 0);
		AppTestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(batch.getString(R.string.uploadwrong), ShadowToast.getTextOfLatestToast());
		// After the failure both local rows are kept and the server records no photo.
		assertEquals(2, db.getIntFromSQL("select count(*) from " + table, null));
		assertEquals("0", server.db().string("select count(*) from t_store_photo"));
		// Clearing the table means the next call again finds its two rows at grid positions 0 and
		// 1.
		db.execSQL("delete from " + table);
	}

	@Test
	public void refreshAfterAnUploadShowsTheRowsLeft() throws Exception {
		for (int i = 0; i < 2; i++) {
			db.execSQL("insert into t_store_competingproducts (loginid, picpath, picname) values ('00001', '/p/', '" + i + ".jpg')");
		}
		BatchCompetingActivity batch = Robolectric.setupActivity(BatchCompetingActivity.class);
		// updateIds names the lower _id of the two rows, and refreshUpdated is expected to leave
		// one item in the grid.
		batch.updateIds = db.getStringFromSQL("select min(_id) from t_store_competingproducts", null);
		batch.refreshUpdated();
		assertEquals(1, batch.gridView.getAdapter().getCount());
	}

	@Test
	public void photoSearchMapsAreReleasedAndRowsWithoutAPositionStayClosed() throws Exception {
		String insert = "insert into t_photograph (loginid, btypeid, details, picpath, picnames, date, baidux, baiduy,"
				+ " address, graphtyperec) values ('00001', '0000100001', '', 'photos/photograph/', 'a.jpg',"
				+ " '2026-12-01 10:00:00', ?, ?, '北京市东城区', 2)";
		// The first row has empty coordinates and the second has a position; the test expects the
		// second to be the first group.
		server.db().execute(insert, "", "");
		server.db().execute(insert, "116.4105", "39.9075");
		Intent search = new Intent(RuntimeEnvironment.getApplication(), StoreResultParentActivity.class)
				.putExtra("functype", "getphotographlist").putExtra("graphtyperec", 2);
		org.robolectric.android.controller.ActivityController<StoreResultParentActivity> controller = Robolectric
				.buildActivity(StoreResultParentActivity.class, search);
		final List<TextureMapView> live = new ArrayList<TextureMapView>();
		// The factory is set on the activity's inflater before setup, so every TextureMapView
		// inflated from layouts is a subclass recorded in live, and its onDestroy removes it;
		// live.size() counts maps not yet destroyed.
		controller.get().getLayoutInflater().setFactory2(new LayoutInflater.Factory2() {
			@Override
			public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
				if (!TextureMapView.class.getName().equals(name)) {
					return null;
				}
				TextureMapView map = new TextureMapView(context, attrs) {
					@Override
					public void onDestroy() {
						live.remove(this);
					}
				};
				live.add(map);
				return map;
			}

			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				// The three-argument form delegates with no parent, so both inflater paths go
				// through the same map tracking.
				return onCreateView(null, name, context, attrs);
			}
		});
		StoreResultParentActivity screen = controller.setup().get();
		ExpandableListAdapter list = screen.listview_result.getExpandableListAdapter();
		AppTestEnv.waitFor(() -> list.getGroupCount() == 2);
		// Header views come before the groups in flat item positions, so group clicks are offset
		// by the header count.
		int first = screen.listview_result.getHeaderViewsCount();
		// the newest row has a position: its map is redrawn while shown, then closed
		screen.listview_result.performItemClick(null, first, 0);
		// Asking for the child view three times must still leave one live map, so a redraw reuses
		// the map instead of inflating another.
		for (int i = 0; i < 3; i++) {
			list.getChildView(0, 0, true, null, screen.listview_result);
		}
		assertEquals(1, live.size());
		screen.listview_result.collapseGroup(0);
		assertEquals(0, live.size());
		// the older row has an address but no position
		screen.listview_result.performItemClick(null, first + 1, 1);
		list.getChildView(1, 0, true, null, screen.listview_result);
		// A row with an address but no coordinates must not open when clicked.
		assertFalse(screen.listview_result.isGroupExpanded(1));
	}

	/**
	 * Writes a 40x30 JPEG at quality 90 to a new temporary file and returns its file Uri; the file
	 * is kept after the test.
	 */
	private static Uri photoFile(String name) throws Exception {
		File file = File.createTempFile(name, ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Uri.fromFile(file);
	}
}
