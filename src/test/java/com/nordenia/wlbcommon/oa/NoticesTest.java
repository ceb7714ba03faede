/*
 * Drives the notice screens end to end under Robolectric against a stub ERP server that each test
 * starts, logged in as a given operator. Screens are chained by taking the intent each one starts,
 * building the target activity from that intent, and handing the activity's result back with
 * receiveResult, so data flows from the edit or reply screen to the detail screen and then to the
 * board. Each test then checks the board fragment's list, the server's database rows and requests,
 * and files on disk. openBoard and openDetail hold the common path from the board to a notice's
 * detail.
 */
package com.nordenia.wlbcommon.oa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.nordenia.erpstub.ErpServer;
import com.nordenia.test.AppTestEnv;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.companyplatform.SelectMediaActivity;
import com.nordenia.wlbcommon.model.NoticeModel;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbcompanyplatform.companyinfo.NoticesInfo;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	/**
	 * Assigned inside each test body rather than in a setup method, so the teardown below relies
	 * on every test starting a server before anything can fail.
	 */
	private ErpServer server;
	/**
	 * Set by openDetail so a test can later return the detail's result to the board against the
	 * same request intent.
	 */
	private Intent detailIntent;

	@After
	public void stop() {
		server.stop();
	}

	/** The notice board of menu 402, once its first page is shown. */
	private NoticesListActivity openBoard(final int rows) throws Exception {
		// The board is built from NoticesInfo but used as the list activity; setup runs create,
		// start and resume, after which the first page arrives asynchronously.
		final NoticesListActivity board = Robolectric.buildActivity(NoticesInfo.class).setup().get();
		// Waits for exactly rows notices, so a first page of any other size never satisfies the
		// wait.
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return board.noticesFragment.noticelist.size() == rows;
			}
		});
		return board;
	}

	/** Taps the board's row and opens the detail screen it asks for. */
	private NoticeDetail openDetail(NoticesListActivity board, int row) {
		ListView list = board.noticesFragment.listview;
		// The list position is one past the board row, so board row 0 is clicked at list position
		// 1.
		list.performItemClick(null, row + 1, 0);
		// getNextStartedActivity removes the intent from the queue, so each started screen can be
		// taken only once.
		detailIntent = shadowOf(board).getNextStartedActivity();
		return Robolectric.buildActivity(NoticeDetail.class, detailIntent).setup().get();
	}

	private static void waitFinished(final Activity activity) throws Exception {
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Results are read only after the activity is finishing, which is when its result
				// intent has been set.
				return activity.isFinishing();
			}
		});
	}

	private static Intent resultOf(Activity activity) {
		// Null if the activity set no result.
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void noticeMadeWithPhotoAndRecipientIsReadBack() throws Exception {
		server = AppTestEnv.startServer();
		// Operator 00000 creates the notice; the recipient picked below is expected back as
		// noticerid 00001.
		AppTestEnv.login(server, "00000");
		// Eight known bytes go into a temp file; the same bytes must later come back from the
		// server's image URL.
		File photo = File.createTempFile("notice", ".jpg");
		byte[] bytes = { 1, 2, 3, 4, 5, 6, 7, 8 };
		FileOutputStream out = new FileOutputStream(photo);
		out.write(bytes);
		out.close();

		final NoticeEditActivity edit = Robolectric.buildActivity(NoticeEditActivity.class).setup().get();
		((EditText) edit.findViewById(R.id.edit_title)).setText("新品到货");
		((EditText) edit.findViewById(R.id.edit_context)).setText("凉茶已到货，请各位及时铺货。");
		// Opens the type chooser; picking dialog item 1 is expected to be stored as
		// announcementtype 2.
		edit.findViewById(R.id.textview_announcementtype).performClick();
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		// recipients from the operator list
		edit.findViewById(R.id.textview_sendto).performClick();
		// The same pick intent builds the recipient chooser and later carries its result back to
		// the editor.
		Intent pick = shadowOf(edit).getNextStartedActivity();
		final CheckUserActivity users = Robolectric.buildActivity(CheckUserActivity.class, pick).setup().get();
		final ListView userList = (ListView) users.findViewById(R.id.checkuser_listview);
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Three operators are listed; checking item 1 selects the one later stored as
				// 00001.
				return userList.getAdapter() != null && userList.getAdapter().getCount() == 3;
			}
		});
		userList.setItemChecked(1, true);
		users.findViewById(R.id.checkuser_ok).performClick();
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, resultOf(users));

		edit.findViewById(R.id.tochoosepic).performClick();
		Intent media = shadowOf(edit).getNextStartedActivity();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo.getAbsolutePath());
		// The media picker is not built; a result holding only originalphotopaths is returned to
		// the editor directly.
		shadowOf(edit).receiveResult(media, Activity.RESULT_OK, new Intent().putExtra("originalphotopaths", paths));

		// Submission goes through the options menu, and the mode extra is read only once the
		// editor is finishing.
		edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
		waitFinished(edit);
		assertEquals("insert", resultOf(edit).getStringExtra("mode"));

		Map<String, Object> row = server.db().one("select * from t_notice where title = ?", "新品到货");
		assertEquals("00001", row.get("noticerid"));
		// Dialog item 1 from above, stored as type 2.
		assertEquals(2L, ((Number) row.get("announcementtype")).longValue());

		// Two seeded notices plus the new one give 3 rows, with the new one at index 1.
		NoticesListActivity board = openBoard(3);
		NoticeModel made = board.noticesFragment.noticelist.get(1);
		assertEquals("新品到货", made.title);
		assertEquals("张三", made.noticername);
		assertTrue(made.haspicture);
		// One picture gives one URL, built from the stored path and name; downloading it must
		// return the exact bytes written above.
		ArrayList<String> urls = CommonUtil.getImageUrlList(board, made.imagepath, made.imagename);
		assertEquals(1, urls.size());
		InputStream in = new URL(urls.get(0)).openStream();
		assertArrayEquals(bytes, HttpAsyncTaskBase.readAll(in));
	}

	@Test
	public void replyCountsOnTheBoard() throws Exception {
		server = AppTestEnv.startServer();
		// Operator 00001 replies to board row 1 but, as checked next, sees no edit button.
		AppTestEnv.login(server, "00001");
		NoticesListActivity board = openBoard(2);
		NoticeDetail detail = openDetail(board, 1);
		// 张三 may reply, not modify
		assertEquals(View.GONE, detail.findViewById(R.id.notice_edit).getVisibility());
		detail.findViewById(R.id.notice_reply).performClick();
		Intent ask = shadowOf(detail).getNextStartedActivity();
		ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, ask).setup().get();
		((EditText) reply.findViewById(R.id.edit_context)).setText("收到，节前结清。");
		reply.onOptionsItemSelected(new RoboMenuItem(R.id.action_submit));
		waitFinished(reply);
		// The reply's result is passed to the detail, which then sets its own result with mode
		// reply.
		shadowOf(detail).receiveResult(ask, Activity.RESULT_OK, resultOf(reply));

		assertEquals("reply", resultOf(detail).getStringExtra("mode"));
		// Exactly one reply row with this text and operator may exist.
		assertEquals(1L, server.db().number("select count(*) from t_noticereply where content = ? and operatorid = ?",
				"收到，节前结清。", "00001"));
		// The board must update row 1 in place from the detail's result: replaycount goes to 1 and
		// the list keeps its 2 rows.
		shadowOf(board).receiveResult(detailIntent, Activity.RESULT_OK, resultOf(detail));
		NoticeModel replied = board.noticesFragment.noticelist.get(1);
		assertEquals("端午节放假通知", replied.title);
		assertEquals(1, replied.replaycount);
		assertEquals(2, board.noticesFragment.noticelist.size());
	}

	@Test
	public void photoPickedFromTheAlbumAndRemovedFromAReplyStaysOnThePhone() throws Exception {
		server = AppTestEnv.startServer();
		AppTestEnv.login(server, "00001");
		NoticeDetail detail = openDetail(openBoard(2), 1);
		detail.findViewById(R.id.notice_reply).performClick();
		ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		// An empty temp file plays the album photo; only whether it still exists is checked.
		File photo = File.createTempFile("album", ".jpg");
		reply.findViewById(R.id.tochoosepic).performClick();
		Intent media = shadowOf(reply).getNextStartedActivity();
		SelectMediaActivity picker = Robolectric.buildActivity(SelectMediaActivity.class, media).setup().get();
		// The album button starts a gallery request, whose result is faked with the temp file's
		// URI.
		picker.findViewById(R.id.select_media_album).performClick();
		shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		picker.findViewById(R.id.select_media_done).performClick();
		shadowOf(reply).receiveResult(media, Activity.RESULT_OK, resultOf(picker));

		// Thumbnails live in the first child of the hp container; one picked photo gives one
		// thumbnail.
		ViewGroup thumbs = (ViewGroup) ((ViewGroup) reply.findViewById(R.id.hp)).getChildAt(0);
		assertEquals(1, thumbs.getChildCount());
		// Long-click asks for confirmation; the positive button confirms the removal.
		thumbs.getChildAt(0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the removal run before the thumbnails are counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, thumbs.getChildCount());
		// Removing the picture from the reply must leave the picked file on disk.
		assertTrue(photo.exists());
	}

	@Test
	public void managerDeletesNoticeFromItsEditor() throws Exception {
		server = AppTestEnv.startServer();
		// Operator 00000 may edit; board row 0 is the notice with rec 1, deleted below.
		AppTestEnv.login(server, "00000");
		NoticesListActivity board = openBoard(2);
		NoticeDetail detail = openDetail(board, 0);
		detail.findViewById(R.id.notice_edit).performClick();
		Intent ask = shadowOf(detail).getNextStartedActivity();
		NoticeEditActivity edit = Robolectric.buildActivity(NoticeEditActivity.class, ask).setup().get();
		edit.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFinished(edit);
		// deleterec 1 tells the detail a record was deleted; the detail finishes when it receives
		// this result.
		assertEquals("1", resultOf(edit).getStringExtra("deleterec"));
		shadowOf(detail).receiveResult(ask, Activity.RESULT_OK, resultOf(edit));
		assertTrue(detail.isFinishing());

		// The board drops the deleted row, leaving only the other seeded notice.
		shadowOf(board).receiveResult(detailIntent, Activity.RESULT_OK, resultOf(detail));
		assertEquals(1, board.noticesFragment.noticelist.size());
		assertEquals("端午节放假通知", board.noticesFragment.noticelist.get(0).title);
		assertFalse(server.db().exists("select 1 from t_notice where rec = 1"));
	}

	@Test
	public void boardWithoutViewPermissionLoadsNothing() throws Exception {
		server = AppTestEnv.startServer();
		// Operator 00002 lacks view permission on the board.
		AppTestEnv.login(server, "00002");
		NoticesListActivity board = Robolectric.buildActivity(NoticesInfo.class).setup().get();
		// openBoard is not used because no rows ever arrive; idling the looper lets the refusal
		// toast show.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(board.getString(R.string.notice_msg_notallowview), ShadowToast.getTextOfLatestToast());
		// No list request may reach the server at all.
		assertNull(server.lastRequest("GetNoticeList"));
		assertEquals(0, board.noticesFragment.noticelist.size());
	}

	@Test
	public void loadMoreShowsEachNoticeOnce() throws Exception {
		server = AppTestEnv.startServer();
		AppTestEnv.login(server, "00000");
		// Ten notices with ordertime 1000 to 1009 join the two seeded ones, 12 in all.
		for (int i = 0; i < 10; i++) {
			server.db().execute("insert into t_notice (title, comment, operatorid, createtime, ordertime)"
					+ " values (?, '', '00000', ?, ?)", "通知" + i, 1000L + i, 1000L + i);
		}
		// The first page holds 10 of the 12.
		final NoticesListActivity board = openBoard(10);
		board.noticesFragment.onLoadMore();
		AppTestEnv.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Any growth past 10 ends the wait, so the count asserted below also catches a
				// page that adds too many.
				return board.noticesFragment.noticelist.size() > 10;
			}
		});
		Set<String> titles = new HashSet<String>();
		for (NoticeModel notice : board.noticesFragment.noticelist) {
			titles.add(notice.title);
		}
		// 12 rows with 12 distinct titles show every notice exactly once across both pages; a
		// repeated row would leave the set smaller than the list.
		assertEquals(12, board.noticesFragment.noticelist.size());
		assertEquals(12, titles.size());
	}
}
